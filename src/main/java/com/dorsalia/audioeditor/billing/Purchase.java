/*
 * Holds the item type given by the caller and the product id read from the purchase JSON; no other
 * field of the JSON is kept.
 */
package com.dorsalia.audioeditor.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing reports it, read from its JSON (productId, orderId, purchaseToken...).
 */
public class Purchase {
    String mItemType;
    String mSku;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        // A JSON without productId throws JSONException, which IabHelper reports as a bad
        // response.
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }
}
