package com.dorsalia.audioeditor.billing;

/**
 * Exception that carries the {@link BillingResult} which caused it to be thrown.
 * Call {@link #getResult()} to get that result.
 */
public class IabException extends Exception {
    BillingResult mResult;

    public IabException(BillingResult r) {
        this(r, null);
    }

    public BillingResult getResult() { return mResult; }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }
    /**
     * Every other constructor ends here. The exception message is the result's message, so a null
     * result throws NullPointerException.
     */
    public IabException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        // Kept so callers can read the response code through getResult().
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }
}
