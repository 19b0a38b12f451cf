/*
 * Single shared purchase listener. billingClient starts null, and while it is null the
 * acknowledgement call is skipped. A completed purchase is recorded as is_pro in the "xxoo"
 * preferences.
 */
package com.wireguard.android.activity

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.wireguard.android.Application

class MyBillingImpl private constructor() : PurchasesUpdatedListener {
    var billingClient: BillingClient? = null

    /** A purchased subscription makes the user pro; anything else changes nothing. */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null)
            return
        for (purchase in purchases) {
            // Only PURCHASED entries count. This code only ever sets is_pro to true and never back
            // to false.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED)
                continue
            Application.get().getSharedPreferences("xxoo", Context.MODE_PRIVATE).edit().putBoolean("is_pro", true).apply()
            // An unacknowledged purchase is acknowledged with an empty callback, so the
            // acknowledgement result is ignored. is_pro has already been written before this call.
            if (!purchase.isAcknowledged)
                billingClient?.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {}
        }
    }

    companion object {
        const val SKU = "premium_monthly"
        /**
         * One shared instance, created when the companion is first used; billingHelper exposes it
         * to Java callers.
         */
        private val helper = MyBillingImpl()

        @JvmStatic
        fun billingHelper() = helper
    }
}
