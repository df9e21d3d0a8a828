/*
 * Pairs a billing response code with a message that ends in that code, and tells success (code 0)
 * from failure.
 */
package org.cocos2d.iabutil;

/**
 * The result of an in-app billing operation: the response code of the billing service (0 is
 * success, see IabHelper) and a message that tells what happened.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended for logs: new IabResult(0, "Success.") gives the message "Success.
        // (response: 0)".
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only 0 succeeds; the helper's negative codes are failures.
     */
    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
