package org.cocos2d.iabutil;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IABException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * r must be non-null because getMessage is called on it. Every other constructor delegates
     * here, so the exception message always matches the result's message.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Return the IAB result (error) that this exception signals.
     */
    public IabResult getResult() {
        return mResult;
    }
}
