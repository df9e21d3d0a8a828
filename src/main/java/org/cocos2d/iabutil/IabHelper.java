/*
 * Talks to the billing service over a bound binder and turns each of its answers into an IabResult
 * for a listener. startSetup binds asynchronously and sets mService when the connection arrives.
 * launchPurchaseFlow and consume both call mService without checking it, so they need a setup that
 * has reported success first. A purchase is split in two: launchPurchaseFlow records mRequestCode
 * and mPurchaseListener and starts the store's screen, and handleActivityResult later matches the
 * activity result against those fields and clears them. Only one purchase can be pending, because
 * starting another replaces the recorded listener and request code.
 */
package org.cocos2d.iabutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys and consumes in-app products through Google Play's in-app billing service, version 3.
 * Call startSetup first; a purchase started with launchPurchaseFlow finishes when the activity
 * hands its result to handleActivityResult.
 */
public class IabHelper {
    /**
     * Codes the service returns; IabResult counts only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // Errors of this helper, below the service's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    /**
     * Keys of the Bundle from getBuyIntent and of the Intent that the store's screen returns.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Sent with every service call as the API version asked for.
     */
    static final int API_VERSION = 3;

    Context mContext;
    /**
     * Null until onServiceConnected runs, and null again after the service disconnects.
     */
    IInAppBillingService mService;
    /**
     * The pending purchase: mPurchaseListener is non-null only from a successful launch until its
     * result is handled.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * purchaseData is the JSON of the purchase, null unless the result is a success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String purchaseData);
    }

    public IabHelper(Context ctx) {
        // Keeps the application context rather than the caller's, so the helper does not hold on
        // to an activity for the life of the service binding.
        mContext = ctx.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // With no service for the intent, setup fails at once, before any bind, and the listener
        // hears code 3 on the caller's thread.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        // The bind answers later: the listener is called from onServiceConnected, not before
        // startSetup returns.
        mContext.bindService(serviceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // The listener gets the service's own code, so a device where in-app products
                    // are unsupported reports that code rather than 0.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, "Billing v3 setup."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            // Bundle.getInt gives 0 when the key is absent, so a bundle with no response code
            // counts as OK.
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku + "."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Recorded before the screen starts so that handleActivityResult can recognize its
            // result; the send-failure branch clears the listener again.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The store's screen answers through the activity's onActivityResult with this request
            // code, which must be passed on to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        } catch (RemoteException e) {
            // Only getBuyIntent throws this, before the pending fields are set, so there is
            // nothing to clear.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Returns whether the result was that of the pending purchase; only then its listener hears of it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or results that arrive when no purchase is pending,
        // are left to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a repeated result with the same code is refused and
        // each purchase is answered once.
        mPurchaseListener = null;
        // A missing intent counts as a cancel; a present intent with no code reads as 0.
        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED : data.getIntExtra(RESPONSE_CODE, 0);
        // Worked cases: RESULT_OK with code 0 succeeds and passes the purchase JSON;
        // RESULT_CANCELED always reports 1, whatever the code; anything else, such as RESULT_OK
        // with code 7, reports that code. RESULT_OK with no intent lands in the last branch with
        // code 1.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Success."),
                    data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
        }
        return true;
    }

    /**
     * Consumes a bought product, given the JSON of its purchase, so that it can be bought again.
     */
    public void consume(String purchaseData) throws IabException {
        try {
            // The token is the purchaseToken field of the purchase JSON, so {"purchaseToken":"t1"}
            // gives t1; malformed JSON or a missing field goes to the JSONException branch.
            String token = new JSONObject(purchaseData).getString("purchaseToken");
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A refusal keeps the service's code, e.g. 8, so the caller can pass it on.
                throw new IabException(response, "Error consuming purchase.");
            }
        } catch (JSONException e) {
            // Bad or tokenless purchase data is reported with the helper's -1002 code, not a
            // service code.
            throw new IabException(IABHELPER_BAD_RESPONSE, "Purchase data without a token.", e);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.", e);
        }
    }
}
