/*
 * Offers the premium upgrade. When hasOwnBilling() is true, it creates a BillingManager, connects
 * it in onStart and disconnects it in onStop. The main button then starts the purchase flow for
 * the manager's premium SkuDetails. Without a manager, the button opens PremiumExplainerActivity
 * instead. The manager reports back through the BillingListener callbacks, and onPremiumPurchased
 * shows a toast and closes the screen.
 */
package com.ralladex.android.apps.bonustrade.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.ralladex.bonustradesimulator.R;

import app.trading.core.BillingManager;
import app.ui.actions.BaseActivity;

public class PremiumActivity extends BaseActivity implements View.OnClickListener, BillingManager.BillingListener {

    public BillingManager billingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium);

        // The manager gets this activity as both context and listener, so purchase results come
        // back here. When hasOwnBilling() is false the field stays null, and every later use
        // checks for that.
        if (this.hasOwnBilling())
            billingManager = new BillingManager(this, this);
        findViewById(R.id.Button).setOnClickListener(this);
        findViewById(R.id.ButtonClose).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting in onStart and disconnecting in onStop ties the billing connection to the
        // time the screen is visible, so it is reopened each time the screen returns.
        if (billingManager != null)
            billingManager.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (billingManager != null)
            billingManager.disconnect();
    }

    @Override
    public void onPremiumPurchased() {
        Toast.makeText(this, R.string.PremiumActivity_PurchasePremiumSuccessMessage, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onPurchaseStatusChecked() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button:
                if (billingManager != null) {
                    SkuDetails premiumSkuDetails = billingManager.premiumSkuDetails;
                    // If the premium details are still null, the click does nothing: no message
                    // and no fallback to the explainer.
                    if (premiumSkuDetails != null) {
                        // Launch the billing flow for the premium SKU
                        BillingClient billingClient = billingManager.billingClient;
                        Activity activity = (Activity) billingManager.context;
                        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(premiumSkuDetails).build());
                    }
                } else {
                    startActivity(new Intent(this, PremiumExplainerActivity.class));
                }
                break;
            case R.id.ButtonClose:
                finish();
                break;
        }
    }
}
