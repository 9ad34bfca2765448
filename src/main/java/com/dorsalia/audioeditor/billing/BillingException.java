/*
 * Checked exception for billing errors, carrying only a message.
 */
package com.dorsalia.audioeditor.billing;

public class BillingException extends Exception {

    public BillingException(String msg) {
        super(msg);
    }
}
