package com.dorsalia.audioeditor.billing;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class IabHelper {
    public static String getResponseDescription(int code) {
        return "" + code;
    }
}
