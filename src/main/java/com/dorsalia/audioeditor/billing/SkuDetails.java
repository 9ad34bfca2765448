/*
 * Parses one SKU details JSON string, keeping the raw text for toString and the productId value as
 * the ID that getProductId returns.
 */
package com.dorsalia.audioeditor.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mJson;
    String mSku;

    public SkuDetails(String mItemType, String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        // optString yields an empty string when productId is absent, while malformed JSON makes
        // the constructor throw JSONException.
        mSku = o.optString("productId");
        o.optString("type");
        o.optString("price");
        o.optString("title");
        o.optString("description");
    }

    public String getProductId() {
        return mSku;
    }
    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
