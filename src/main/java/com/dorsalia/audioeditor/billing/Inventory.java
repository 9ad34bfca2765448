package com.dorsalia.audioeditor.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */
public class Inventory {

    /**
     * Both maps are keyed by SKU, so adding a second purchase or detail for the same SKU replaces
     * the earlier one.
     */
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    Inventory() {}


    /**
     * Returns the SKUs of stored purchases whose item type equals itemType, or an empty list if
     * none match. The order follows HashMap iteration and is unspecified.
     */
    public List<String> getSkusByType(String itemType){
        List<String> temp = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) temp.add(p.getSku());
        }
        return temp;
    }

    /** Returns whether there is purchase data for the given sku. */
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /** Adds a SKU to the inventory. */
    public void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getProductId(), d);
    }

    /** Adds a purchase to the inventory. */
    public void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
