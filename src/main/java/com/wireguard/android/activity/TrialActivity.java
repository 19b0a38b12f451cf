/*
 * Starts a subscription through the shared billing client. subscribe checks the client, asks for
 * the details of the single SKU, and launches the purchase flow from what comes back. This screen
 * handles no purchase result itself.
 */
package com.wireguard.android.activity;

import android.os.Bundle;
import android.widget.Toast;

import co.hotspot.vpn.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;

/** The upgrade screen: what premium gives and a subscribe button that starts the store's billing flow. */
public class TrialActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial);
        updateLayout();
        findViewById(R.id.closebtn).setOnClickListener(view -> finish());
        findViewById(R.id.subscribeBtn).setOnClickListener(view -> subscribe());
    }

    private void subscribe() {
        BillingClient client = MyBillingImpl.billingHelper().getBillingClient();
        // A missing or disconnected client stops here with a toast. This is the path taken when no
        // store is available.
        if (client == null || !client.isReady()) {
            Toast.makeText(this, "Billing is unavailable", Toast.LENGTH_SHORT).show();
            return;
        }
        // The query covers subscriptions and lists only MyBillingImpl.SKU, so the first returned
        // entry is the one launched.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS)
                .setSkusList(Collections.singletonList(MyBillingImpl.SKU)).build();
        // The billing callback is posted to the UI thread before it shows a toast or launches the
        // flow.
        client.querySkuDetailsAsync(params, (result, details) -> runOnUiThread(() -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty())
                Toast.makeText(this, "Subscription not found", Toast.LENGTH_SHORT).show();
            else
                client.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
        }));
    }
}
