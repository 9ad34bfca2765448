/*
 * Sets up billing on create, checks whether remove_ads is already owned, and wires the buy button
 * to the purchase flow; both paths end in unlock, which stores the flag through PromoManager and
 * disables the button. A failed setup shows its message and returns early.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.promo.PromoKeys;
import app.promo.PromoManager;
import com.dorsalia.audioeditor.billing.BillingResult;
import com.dorsalia.audioeditor.billing.IabException;
import com.dorsalia.audioeditor.billing.IabHelper;
import com.videotomp3.converter.mp3converter.R;

import java.util.Collections;

/**
 * Offers the remove-ads product and shows the billing's answer. The purchase flag that every ad
 * gate reads is stored only when the billing reports the product bought, now or before.
 */
public class InAppActivity extends Activity {

    /**
     * The product id used for both the inventory query and the purchase.
     */
    static final String SKU_REMOVE_ADS = "remove_ads";

    IabHelper helper;
    TextView statusText;
    Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_activity);
        statusText = (TextView) findViewById(R.id.inapp_status_text);
        buyButton = (Button) findViewById(R.id.inapp_buy_button);
        helper = new IabHelper(this);
        BillingResult setup = helper.startSetup();
        // Returning here leaves the buy button disabled and without a click listener.
        if (setup.isFailure()) {
            statusText.setText(setup.getMessage());
            buyButton.setEnabled(false);
            return;
        }
        try {
            if (helper.queryInventory(true, Collections.singletonList(SKU_REMOVE_ADS)).hasPurchase(SKU_REMOVE_ADS)) {
                unlock();
            }
        } catch (IabException e) {
            statusText.setText(e.getMessage());
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    helper.launchPurchaseFlow(SKU_REMOVE_ADS);
                    // Reached only when launchPurchaseFlow returns without throwing.
                    unlock();
                } catch (IabException e) {
                    statusText.setText(e.getMessage());
                }
            }
        });
    }

    /**
     * Stores the purchase flag, so no gate shows ads or this prompt again.
     */
    void unlock() {
        // Stores the string "true" under the purchase key with the "InApp" suffix.
        PromoManager.putPreferenceWithSuffix(this, PromoKeys.purchaseFlag, "true", "InApp");
        statusText.setText(R.string.inapp_purchased_text);
        buyButton.setEnabled(false);
    }
}
