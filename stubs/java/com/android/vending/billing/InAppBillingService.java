// Stand-in for Google Play's in-app billing service (version 3), which on a phone runs in the Play Store app: the
// app binds to it, and Play shows its own purchase dialog. Here the app's IabHelper calls this class in the app's
// process, and it answers with the service's response codes, Bundle keys and JSON. It answers unpaid: nothing is
// owned, and a purchase ends as a purchase dialog closed without paying (response 1, user canceled). Only a test's
// own call to payPurchases(true) makes purchases go through and be owned; the app never calls it.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InAppBillingService {
    private static boolean paying;
    /** The purchase JSON of each owned product, by SKU. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    private InAppBillingService() {
    }

    /** For tests only: true makes each purchase paid and owned; false (the start) also forgets what was bought. */
    public static synchronized void payPurchases(boolean pay) {
        paying = pay;
        if (!pay) {
            owned.clear();
        }
    }

    public static int isBillingSupported(String type) {
        return "inapp".equals(type) ? 0 : 3;
    }

    /** Play's listing of each product asked for in ITEM_ID_LIST, under DETAILS_LIST. */
    public static Bundle getSkuDetails(String type, Bundle skus) throws JSONException {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            // Every SKU asked for is listed, at the same price, with its title and description
            // equal to the SKU. Play lists only the products set up for the app, each with its own
            // details.
            details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "$1.99")
                    .put("title", sku).put("description", sku).toString());
        }
        Bundle result = response(0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** The owned products' purchase JSON, under INAPP_PURCHASE_DATA_LIST. */
    public static synchronized Bundle getPurchases(String type) {
        // Only the data list is given, where Play's answer also carries INAPP_PURCHASE_ITEM_LIST
        // and INAPP_DATA_SIGNATURE_LIST; the type is ignored, so every owned product is listed
        // whatever type is asked.
        Bundle result = response(0);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        return result;
    }

    /** What the purchase dialog returns: the purchase JSON under INAPP_PURCHASE_DATA when it was paid. */
    public static synchronized Bundle buy(String packageName, String sku, String type, String developerPayload)
            throws JSONException {
        if (owned.containsKey(sku)) {
            return response(7);
        } else if (!paying) {
            return response(1);
        }
        String data = new JSONObject().put("orderId", "GPA.0000-" + owned.size()).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", developerPayload).put("purchaseToken", "token." + sku).toString();
        owned.put(sku, data);
        Bundle result = response(0);
        result.putString("INAPP_PURCHASE_DATA", data);
        return result;
    }

    private static Bundle response(int code) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        return result;
    }
}
