package com.dorsalia.audioeditor.billing;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class Purchase {
    public String getItemType() {
        return null;
    }

    public String getSku() {
        return null;
    }
}
