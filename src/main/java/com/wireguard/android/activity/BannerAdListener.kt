/*
 * Listens for banner ad events, ignoring every callback except a failed load, which it only logs.
 */
package com.wireguard.android.activity

import android.util.Log

import com.google.android.gms.ads.AdListener

class BannerAdListener : AdListener() {
    override fun onAdClicked() {}
    override fun onAdClosed() {}
    override fun onAdFailedToLoad(error: Int) {
        Log.e("xxoo", "failed to load banner ad")
    }

    override fun onAdLoaded() {}
    override fun onAdOpened() {}
}
