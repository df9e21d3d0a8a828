/*
 * Connects the game's pay requests to IabHelper: a JSON order goes in, the product is bought and
 * consumed, and the same order comes back with a code through the activity. Setup starts in the
 * constructor and runs asynchronously. A failed setup nulls mHelper, and from then on every order
 * is answered at once with code 3.
 */
package org.cocos2d.utils;

import android.util.Log;

import org.cocos2d.iabutil.IabException;
import org.cocos2d.iabutil.IabHelper;
import org.cocos2d.iabutil.IabResult;
import org.cocos2d.trunk.MainActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's purchases: pay buys and consumes the product that the game names, then answers the
 * game with onFinishPay.
 */
public class IabTools {
    private static final String TAG = "IabTools";
    /**
     * Request code of purchases; results that carry it must reach mHelper.handleActivityResult.
     */
    static final int RC_REQUEST = 10001;

    MainActivity mActivity;
    /**
     * Null when in-app billing could not be set up.
     */
    public IabHelper mHelper;

    public IabTools(MainActivity activity) {
        mActivity = activity;
        mHelper = new IabHelper(activity);
        mHelper.startSetup(result -> {
            if (result.isFailure()) {
                Log.d(TAG, "Problem setting up in-app billing: " + result.getMessage());
                mHelper = null;
            }
        });
    }

    /**
     * json names the product as sku, e.g. {"sku":"gem_100"}. The game receives the same JSON
     * with "code", the IabResult response: 0 when the product was bought and consumed.
     */
    public void pay(String json) throws JSONException {
        JSONObject order = new JSONObject(json);
        // A missing sku throws JSONException to the caller, and the game hears nothing back.
        String sku = order.getString("sku");
        if (mHelper == null) {
            finishPay(order, IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return;
        }
        // The purchase screen is started from the main thread; runOnUiThread posts the launch
        // there, or runs it at once when already on that thread.
        mActivity.runOnUiThread(() -> mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST,
                (IabResult result, String purchaseData) -> {
                    int code = result.getResponse();
                    // A successful purchase is consumed at once so the product can be bought
                    // again; a consume failure replaces the code, e.g. 0 becomes 8.
                    if (result.isSuccess()) {
                        try {
                            mHelper.consume(purchaseData);
                        } catch (IabException e) {
                            code = e.getResult().getResponse();
                        }
                    }
                    finishPay(order, code);
                }, json));
    }

    void finishPay(JSONObject order, int code) {
        try {
            // put adds the code to the order object itself, so for the order {"sku":"gem_100"} the
            // game receives {"sku":"gem_100","code":0}.
            mActivity.sendFinishPay(order.put("code", code).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
