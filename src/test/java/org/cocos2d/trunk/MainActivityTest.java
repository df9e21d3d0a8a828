/*
 * Robolectric tests drive MainActivity's static entry points and check their effects through the
 * log, the scripts the bridge logs, and the views. The ad stubs answer loads by posting to the
 * main looper, so start and the tests drain it with idle before checking what loaded. log and
 * script are shared with PurchaseTest, which reads purchases the same way.
 */
package org.cocos2d.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalmeria.i.a.I;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Without this drain, the first ad loads would still be queued.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the log holds under tag, one line each. */
    static String log(String tag) {
        // Lines are joined with newlines so that a test can compare a whole sequence at once.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    static String script() {
        return log(Cocos2dxJavascriptJavaBridge.TAG);
    }

    @Test
    public void startsFromTheManifestAndLoadsTheAds() {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // The launcher intent from the manifest must name MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        String log = log("-----MainActivity");
        assertTrue(activity.isAdViewLoaded);
        assertTrue(log.contains("onRewardedAdLoaded() called"));
        assertTrue(log.contains("interstitial onAdLoaded() called"));
        // Walks the lifecycle through to destroy; the test passes only if no step throws.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void rewardedAdRewardsTheGameAndLoadsAnother() throws Exception {
        // ShowAd runs on another thread while this one keeps draining the main looper, so work
        // that ShowAd hands to the main thread can run and the task can finish.
        FutureTask<Boolean> shown = new FutureTask<>(() -> MainActivity.ShowAd("1"));
        new Thread(shown).start();
        while (!shown.isDone()) idle();
        assertTrue(shown.get());
        // The rewarded stub fires opened, reward and closed one after another, which gives three
        // emits in this order.
        assertEquals("cc.director.emit('onAdDisplayed')\ncc.director.emit('onAdReward', '')\n"
                + "cc.director.emit('onAdClosed')", script());
        idle();
        // Two loads: the one at start, and the one queued after the ad closed, which the idle
        // above ran.
        assertEquals(2, ShadowLog.getLogsForTag("-----MainActivity").stream()
                .filter(l -> l.msg.equals("onRewardedAdLoaded() called")).count());
    }

    @Test
    public void bannerShowsInHalfTheWidthAndHides() {
        assertTrue(MainActivity.ShowAd("2"));
        ViewGroup container = activity.findViewById(R.id.ad_view_container);
        assertTrue(container.getChildAt(0) instanceof AdView);
        // The banner's container is half the screen width in pixels, by integer division: 1080
        // gives 540.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, container.getLayoutParams().width);
        MainActivity.HideAd("2");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialShowsAndReloadsAndUnknownTypesAnswerTrue() {
        assertTrue(MainActivity.ShowAd("3"));
        // The interstitial stub closes the ad on show, so the close is logged before ShowAd
        // returns; after idle, the reload is the last line.
        assertTrue(log("-----MainActivity").contains("onAdClosed() called"));
        idle();
        assertTrue(log("-----MainActivity").endsWith("interstitial onAdLoaded() called"));
        // A type with no ad still answers true.
        assertTrue(MainActivity.ShowAd("9"));
    }

    @Test
    public void eventsCarryStringValuesAndMalformedJsonLogsNone() {
        MainActivity.LogEvent("level_up", "{\"level\":3}");
        MainActivity.LogClearRoom("{\"room\":7}");
        MainActivity.LogEvent("broken", "{");
        // Values are logged as strings, so level 3 appears as "3"; the malformed "{" logs no event
        // and throws nothing.
        assertEquals("level_up {\"level\":\"3\"}\nclear_room {\"room\":\"7\"}", log(FirebaseAnalytics.TAG));
    }

    @Test
    public void reviewFlowIsLaunched() {
        MainActivity.Review();
        assertTrue(log("-----MainActivity").contains("task1 true"));
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        // Robolectric starts connected; replacing the mobile network with a disconnected one makes
        // the check false.
        assertTrue(MainActivity.IsNetworkAvailable());
        shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                        DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.DISCONNECTED));
        assertFalse(MainActivity.IsNetworkAvailable());
    }

    @Test
    public void sendEscapesTheParam() {
        activity.sendFinishPay("it's a \\ and\na line");
        // The parameter is quoted for the script: ' becomes \', a backslash becomes \\ and a
        // newline becomes \n, all inside single quotes.
        assertEquals("cc.director.emit('onFinishPay', 'it\\'s a \\\\ and\\na line')", script());
    }

    @Test
    public void sizesAreDecimalDigits() {
        // Both sizes must be non-empty runs of decimal digits.
        assertTrue(I.getIApkSize().matches("\\d+"));
        assertTrue(I.getITotalSize().matches("\\d+"));
    }
}
