/*
 * Tests purchases from MainActivity.AsyncRecharge to the onFinishPay script, both with and without
 * a billing service. Store implements the service in the test's process. Registering it for the
 * bind intent lets IabHelper's setup find and bind it, and because the binder is local,
 * asInterface can cast it. Each purchase is finished by handing an activity result back to the
 * activity, as the store's screen would.
 */
package org.cocos2d.trunk;

import static org.cocos2d.trunk.MainActivityTest.idle;
import static org.cocos2d.trunk.MainActivityTest.log;
import static org.cocos2d.trunk.MainActivityTest.script;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Every expected script is this order with code appended.
     */
    static final String ORDER = "{\"sku\":\"gem_100\"}";

    /** A paying store, for tests only: every product may be bought. */
    static class Store extends IInAppBillingService.Stub {
        String consumed;
        /**
         * Returned by consumePurchase; the default 0 lets consumption succeed.
         */
        int consumeResponse;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 makes setup succeed.
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            // No RESPONSE_CODE is put, so the helper reads 0 and goes on; the intent is never
            // resolved, and Robolectric only records it as started.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy " + sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed = purchaseToken;
            return consumeResponse;
        }
    }

    @Test
    public void withoutAStoreThePurchaseFailsUnavailable() {
        // With no service registered, setup finds nothing and fails at once, so the order is
        // answered immediately with code 3.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.AsyncRecharge(ORDER);
        // A malformed order emits nothing, as the single line checked below shows.
        MainActivity.AsyncRecharge("{");
        assertEquals("cc.director.emit('onFinishPay', '{\"sku\":\"gem_100\",\"code\":3}')", script());
    }

    @Test
    public void aPayingStoreIsChargedAndConsumed() {
        Store store = new Store();
        // Must equal the helper's bind intent, both action and package, for the resolve info to
        // match.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        // Robolectric hands over the store as the binder for this component when it is bound.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Store"), store);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivers the service connection, so the helper holds the store before the first
        // purchase.
        idle();
        Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"purchaseToken\":\"t1\"}");
        buy(activity, Activity.RESULT_OK, bought);
        // A successful purchase consumed its token t1 and answered code 0.
        assertEquals("t1", store.consumed);
        // Cancelled with no intent: code 1, and nothing is consumed.
        buy(activity, Activity.RESULT_CANCELED, null);
        // The next consume is refused with 8, which replaces the purchase's 0.
        store.consumeResponse = 8;
        buy(activity, Activity.RESULT_OK, bought);
        // Request code 1 is not the helper's, so no script is emitted for it; only three purchases
        // appear.
        activity.onActivityResult(1, Activity.RESULT_OK, bought);
        assertEquals("cc.director.emit('onFinishPay', '{\"sku\":\"gem_100\",\"code\":0}')\n"
                + "cc.director.emit('onFinishPay', '{\"sku\":\"gem_100\",\"code\":1}')\n"
                + "cc.director.emit('onFinishPay', '{\"sku\":\"gem_100\",\"code\":8}')", script());
        // Three results are reported as handled by the helper; the one with request code 1 is not.
        assertEquals(3, log("-----MainActivity").split("handled by IABUtil").length - 1);
    }

    /** Buys ORDER and hands the store's answer back to the activity as the purchase's result. */
    static void buy(MainActivity activity, int resultCode, Intent data) {
        MainActivity.AsyncRecharge(ORDER);
        // The request code is the one the helper passed when it started the store's screen.
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, resultCode, data);
    }
}
