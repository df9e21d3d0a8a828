/*
 * Hosts the game and bridges it to Android services. Static methods called from the script side
 * show or hide rewarded, banner and interstitial ads, start purchases, log analytics events, ask
 * for a store review and check connectivity. All of them go through the static mainActivity set in
 * onCreate. Ad loads run on the UI thread, and failed loads of any ad type share one retry counter
 * and are retried five minutes later from a small scheduled pool. Results go back to the script
 * side through send, which emits events on cc.director from the GL thread.
 */
package org.cocos2d.trunk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.concurrent.Exchanger;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2d.utils.IabTools;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxOrientationHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppActivity {

    private static final String TAG = "-----MainActivity";

    /**
     * Rewarded, banner and interstitial unit IDs, used by loadRewardedAd, loadBanner and the
     * interstitial set up in sdkInit in that order.
     */
    private static final String AD_UNIT_ID_1 = "ca-app-pub-0000000000000000/0000000001";//奖励余额
    private static final String AD_UNIT_ID_2 = "ca-app-pub-0000000000000000/0000000002";//横幅
    private static final String AD_UNIT_ID_3 = "ca-app-pub-0000000000000000/0000000003";//插页


    /**
     * Replaced with a fresh instance on each load by loadRewardedAd; ShowAd reads it on the UI
     * thread.
     */
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    /**
     * Recreated by every loadBanner call, which destroys the previous instance first; the
     * lifecycle methods below forward pause, resume and destroy to whichever instance is current.
     */
    private AdView adView;
    private FrameLayout adContainerView;
    private FirebaseAnalytics firebaseAnalytics;
    private IabTools iabTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any static bridge method runs, since every one of them dereferences
        // mainActivity.
        mainActivity = this;
        sdkInit();
    }

    /**
     * Only schedules the five-minute reload delays; its tasks touch no views and just post the
     * reload back to the UI thread.
     */
    static ScheduledExecutorService scheduledThreadPool
            = Executors.newScheduledThreadPool(3);

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }


    @Override
    public void init() {
        // Uses the activity_my layout, which must contain both the container frame used for the
        // game surface and the ad_view_container looked up in sdkInit.
        setContentView(R.layout.activity_my);
        mFrameLayout = findViewById(R.id.container);
        addDebugInfo(addSurfaceView());
        mEditBox = new Cocos2dxEditBox(this, mFrameLayout);
        mCocos2dxOrientationHelper = new Cocos2dxOrientationHelper(this);
    }

    /**
     * Creates the analytics and billing helpers, starts the ads SDK, then begins loading all three
     * ad types; it needs init to have set the content view, since it looks up ad_view_container.
     */
    void sdkInit() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        iabTools = new IabTools(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        adContainerView.bringToFront();
        // Defers the first banner load to the container's message queue, so it runs after onCreate
        // returns rather than inline.
        adContainerView.post(() -> loadBanner());
        loadRewardedAd();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID_3);
        // This listener is replaced right away by loadInterstitial, which installs one that also
        // retries failed loads.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        loadInterstitial();
    }


    public static MainActivity mainActivity;

    /**
     * One counter shared by banner, interstitial and rewarded failures and never reset in this
     * class, so together they get at most 12 scheduled retries per activity instance; for example,
     * 12 banner failures leave no retries for the other two.
     */
    volatile AtomicInteger reloadTimes = new AtomicInteger();

    private static final int MAX_RELOAD_TIMES = 12;

    /**
     * Set when a banner load succeeds; showBanner uses it to decide whether a new load is needed.
     */
    boolean isAdViewLoaded;

    /**
     * Builds a new banner view and loads it; it creates views, so it must run on the UI thread,
     * which is why retries and the first load are posted there.
     */
    final void loadBanner() {
        if (adView != null) adView.destroy();
        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID_2);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float screenHeightPixels = outMetrics.heightPixels;
        // Height is a ninth of the screen height in dp: 1920 px at density 3.0 gives 640 dp, and
        // 640 / 9 truncates to 71.
        int height = (int) (screenHeightPixels / density / 9f);
        AdSize adSize = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, height);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.d(TAG, "banner onAdFailedToLoad() called with: i = [" + i + "]");
                // Because incrementAndGet runs before the comparison, the 12th failure still
                // schedules a retry and the 13th does not.
                if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES) {
                    scheduledThreadPool.schedule(() -> {
                        MainActivity.this.runOnUiThread(() -> MainActivity.this.loadBanner());
                    }, 5, TimeUnit.MINUTES);
                }
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "banner onAdLoaded() called");
                isAdViewLoaded = true;
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Must run on the UI thread; ShowAd posts it there.
     */
    private void showBanner() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        ViewGroup.LayoutParams layoutParams = adContainerView.getLayoutParams();
        // Changes the existing layout params object in place to half the screen width, so 1080 px
        // wide gives 540 px.
        layoutParams.width = outMetrics.widthPixels / 2;
        // Starts a fresh load when the banner has neither loaded nor is loading, which swaps in a
        // new adView before it is attached below.
        if (!isAdViewLoaded && !adView.isLoading()) {
            loadBanner();
        }
        // Clearing first keeps the container to one child and detaches the view before it is added
        // again on repeated calls.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
    }

    private void hideBanner() {
        adContainerView.removeAllViews();
    }

    final void loadInterstitial() {
        // Replaces any earlier listener on the same interstitial, so reloading after a close or
        // failure leaves one active listener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.d(TAG, "interstitial onAdFailedToLoad() called with: i = [" + i + "]");
                if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES)
                    scheduledThreadPool.schedule(() -> {
                        MainActivity.this.runOnUiThread(() -> MainActivity.this.loadInterstitial());
                    }, 5, TimeUnit.MINUTES);
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "interstitial onAdLoaded() called");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed() called");
                // Loads the next interstitial as soon as one is dismissed, so showInterstitial
                // usually finds one ready.
                loadInterstitial();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows a ready interstitial, does nothing while one is loading, and otherwise starts a load
     * without showing anything on this call.
     */
    private void showInterstitial() {
        runOnUiThread(() -> {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isLoading()) {
            } else {
                loadInterstitial();
            }
        });
    }

    final void loadRewardedAd() {
        // Skips reloading when the current ad is loaded or a load is in flight, so repeated calls
        // from ShowAd and onRewardedAdClosed don't discard a pending ad.
        if (rewardedAd == null || (!rewardedAd.isLoaded() && !isRewardedAdLoading)) {
            rewardedAd = new RewardedAd(this, AD_UNIT_ID_1);
            // Cleared in both load callbacks; it is the only thing stopping a second concurrent
            // load, since a freshly created RewardedAd is not yet loaded.
            isRewardedAdLoading = true;
            rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    isRewardedAdLoading = false;
                    Log.d(TAG, "onRewardedAdLoaded() called");
                }

                @Override
                public void onRewardedAdFailedToLoad(int i) {
                    isRewardedAdLoading = false;
                    Log.d(TAG, "onRewardedAdFailedToLoad() called with: i = [" + i + "]");
                    if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES)
                        scheduledThreadPool.schedule(() -> {
                            MainActivity.this.runOnUiThread(() -> MainActivity.this.loadRewardedAd());
                        }, 5, TimeUnit.MINUTES);
                }
            });
        }
    }

    boolean isRewardedAdLoading;

    /**
     * Type "1" shows a rewarded ad and returns whether one was ready, "2" shows the banner and "3"
     * shows or loads an interstitial; "2", "3" and any other value return true without waiting.
     */
    public static boolean ShowAd(String type) {
        Log.d(TAG, "ShowAd() called with: type = [" + type + "]");
        switch (type) {
            case "1":
                // The UI thread reports back whether a rewarded ad was ready to show
                Exchanger<Boolean> exchanger = new Exchanger<>();
                // The calling thread blocks on the exchange below until the UI thread has checked
                // the ad and started showing it.
                mainActivity.runOnUiThread(() -> {
                    boolean isLoaded = mainActivity.rewardedAd.isLoaded();
                    if (isLoaded) {
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                mainActivity.sendAdDisplayed();
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                mainActivity.sendAdClosed();
                                mainActivity.loadRewardedAd();
                            }

                            @Override
                            public void onRewardedAdFailedToShow(int i) {
                                Log.d(TAG, "onRewardedAdFailedToShow() called with: i = [" + i + "]");
                            }

                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                // Reward events carry an empty string as their parameter.
                                mainActivity.sendAdReward("");
                            }
                        };
                        mainActivity.rewardedAd.show(mainActivity, adCallback);
                    } else {
                        // When nothing is loaded, the call only requests a load and reports false,
                        // so the script side must ask again later.
                        mainActivity.loadRewardedAd();
                    }
                    try {
                        exchanger.exchange(isLoaded);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });
                try {
                    // Pairs with the UI thread's exchange: this side offers a placeholder false
                    // and receives that thread's isLoaded value.
                    return exchanger.exchange(false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            case "2":
                mainActivity.runOnUiThread(() -> {
                    mainActivity.showBanner();
                });
                return true;
            case "3":
                mainActivity.showInterstitial();
                return true;
        }
        return true;
    }

    /**
     * Only type "2" has an effect; it detaches the banner view without destroying it, so
     * showBanner can add it again.
     */
    public static void HideAd(String type) {
        Log.d(TAG, "HideAd() called with: type = [" + type + "]");
        switch (type) {
            case "1":
                break;
            case "2":
                mainActivity.runOnUiThread(() -> {
                    mainActivity.hideBanner();
                });
                break;
            case "3":
                break;
        }

    }

    public static void AsyncRecharge(String json) {
        Log.d(TAG, "AsyncRecharge() called with: json = [" + json + "]");
        try {
            // The JSON string is passed unchanged to the billing helper; a JSONException it throws
            // is only logged, so the script side gets no failure event from here.
            mainActivity.iabTools.pay(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each top-level key becomes a string parameter; getString coerces non-string values, so
     * {"level":3} logs level as "3". Malformed JSON logs nothing.
     */
    public static void LogEvent(String event, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle params = new Bundle();
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                params.putString(key, jsonObject.getString(key));
            }
            mainActivity.firebaseAnalytics.logEvent(event, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void LogClearRoom(String param) {
        // Forwards param as the JSON object whose keys become the clear_room event's parameters.
        LogEvent("clear_room", param);
    }

    /**
     * Requests review info first and launches the review flow only if that request succeeded; a
     * failed request is dropped without logging.
     */
    public static void Review() {
        Log.d(TAG, "Review() called");
        ReviewManager manager = ReviewManagerFactory.create(mainActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(mainActivity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.d(TAG, "task1 " + task.isSuccessful());
                        }
                    });
                }
            }
        });
    }

    public static boolean IsNetworkAvailable() {
        Context context = mainActivity.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] netWorkInfos = connectivity.getAllNetworkInfo();
            if (netWorkInfos != null) {
                if (netWorkInfos.length > 0) {
                    // Returns true at the first entry whose state is CONNECTED, printing the state
                    // and type of each entry checked up to it; a null or empty array yields false.
                    for (int index = 0; index < netWorkInfos.length; index++) {
                        System.out.println(index + "===状态===" + netWorkInfos[index].getState());
                        System.out.println(index + "===类型===" + netWorkInfos[index].getTypeName());
                        if (netWorkInfos[index].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Without a billing helper the result is dropped without reaching super.
        if (iabTools.mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabTools.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) return null;
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Posts to the GL thread and emits method on cc.director with param as one single-quoted
     * string argument; method is inserted without escaping, so it must be a plain event name.
     */
    public void send(String method, String param) {
        runOnGLThread(() -> {
            Log.d(TAG, "send() called with: method = [" + method + "], param = [" + param + "]");
            Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit('" + method + "', '" + escapeJs(param) + "')");
        });
    }

    /**
     * Emits the event on the GL thread with no argument.
     */
    public void send(String method) {
        runOnGLThread(() -> {
            Log.d(TAG, "send() called with: method = [" + method + "]");
            Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit('" + method + "')");
        });
    }

    /**
     * Sends the purchase result string as the onFinishPay event's argument.
     */
    public void sendFinishPay(String s) {
        send("onFinishPay", s);
    }

    public void sendAdDisplayed() {
        send("onAdDisplayed");
    }

    public void sendAdClicked() {
        send("onAdClicked");
    }

    public void sendAdClosed() {
        send("onAdClosed");
    }

    /**
     * The type string becomes the onAdReward argument; ShowAd passes an empty string.
     */
    public void sendAdReward(String type) {
        send("onAdReward", type);
    }
}
