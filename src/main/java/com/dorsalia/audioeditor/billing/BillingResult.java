/*
 * Pairs a billing response code with a readable message; code 0 counts as success and any other
 * code as failure.
 */
package com.dorsalia.audioeditor.billing;

public class BillingResult {
    int mResponse;
    String mMessage;

    public BillingResult(int response, String message) {
        mResponse = response;
        // A null or blank message falls back to the code's description; otherwise the description
        // is appended, so "x" becomes "x (response: <description>)".
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDescription(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDescription(response) + ")";
        }
    }

    public int getResponseCode() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return getResponseCode() == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
