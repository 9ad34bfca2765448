/*
 * Wraps the in-app billing service for in-app products and turns its answers into results the app
 * can act on. startSetup reports billing support as a BillingResult. queryInventory and
 * launchPurchaseFlow each read a Bundle from the service, pass it through checkResponse, and parse
 * its JSON strings into Purchase and SkuDetails objects. A non-zero RESPONSE_CODE becomes an
 * IabException carrying that code, and unreadable JSON becomes one carrying
 * IABHELPER_BAD_RESPONSE. getResponseDescription turns either kind of code into display text.
 */
package com.dorsalia.audioeditor.billing;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of Play billing (version 3, in-app products): checks that billing is supported,
 * reads what is owned and what is on sale into an Inventory, and buys a product. A failure comes
 * back as a BillingResult, or as an IabException that carries one.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    // The helper's own code, for an answer it cannot read
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final String ITEM_TYPE_INAPP = "inapp";

    Context mContext;

    public IabHelper(Context ctx) {
        // Keeps the application context rather than the caller's, so a helper held after an
        // activity closes does not keep that activity alive; only the package name is read from
        // it.
        mContext = ctx.getApplicationContext();
    }

    public BillingResult startSetup() {
        int response = InAppBillingService.isBillingSupported(ITEM_TYPE_INAPP);
        return new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful."
                : "Error checking for billing v3 support.");
    }

    /**
     * The owned products and, when querySkuDetails is set, the listing of moreSkus.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inv = new Inventory();
        try {
            Bundle owned = InAppBillingService.getPurchases(ITEM_TYPE_INAPP);
            // Checked before the purchase list is read, so a failed query throws with the
            // service's own code and adds nothing to the inventory.
            checkResponse(owned, "Error refreshing inventory (querying owned items).");
            for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data));
            }
            // Prices are asked for only after the owned items succeed. A failure here also
            // discards the owned items already read, because the inventory is never returned.
            if (querySkuDetails) {
                Bundle skus = new Bundle();
                skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                Bundle details = InAppBillingService.getSkuDetails(ITEM_TYPE_INAPP, skus);
                checkResponse(details, "Error refreshing inventory (querying prices of items).");
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                }
            }
        } catch (JSONException e) {
            // A single Purchase or SkuDetails whose JSON cannot be read fails the whole query with
            // the helper's code, and the parse error is kept as the cause.
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    /**
     * Buys sku and returns the purchase the billing reports; throws when it reports none.
     */
    public Purchase launchPurchaseFlow(String sku) throws IabException {
        try {
            Bundle result = InAppBillingService.buy(mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            checkResponse(result, "Unable to buy item.");
            // Read only after checkResponse has passed, so a null here means the service reported
            // success but gave no purchase data.
            String data = result.getString("INAPP_PURCHASE_DATA");
            if (data == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "IAB returned null purchase data.");
            }
            return new Purchase(ITEM_TYPE_INAPP, data);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.", e);
        }
    }

    static void checkResponse(Bundle result, String message) throws IabException {
        // Bundle.getInt gives 0 for a missing key, so a Bundle without RESPONSE_CODE passes as
        // success.
        int response = result.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, message);
        }
    }

    /**
     * Text for a billing response code (0 to 8) or for the helper's own code.
     */
    public static String getResponseDescription(int code) {
        // The index equals the code: the string splits into nine entries, 0 to 8, each already
        // prefixed with its number. For example, 7 gives "7:Item already owned", 12 gives
        // "12:Unknown" and -1002 gives "-1002:Bad response received".
        String[] iabMsgs = ("0:OK/1:User canceled/2:Unknown/3:Billing unavailable/4:Item unavailable/"
                + "5:Developer error/6:Error/7:Item already owned/8:Item not owned").split("/");
        if (code == IABHELPER_BAD_RESPONSE) {
            return code + ":Bad response received";
        } else if (code < 0 || code >= iabMsgs.length) {
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }
}
