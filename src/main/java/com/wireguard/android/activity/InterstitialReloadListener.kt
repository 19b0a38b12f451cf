/*
 * Once an ad closes, loads a fresh request into the activity's interstitial, and does nothing
 * while that field is null.
 */
package com.wireguard.android.activity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest

class InterstitialReloadListener(private val activity: NewActivity): AdListener() {
    override fun onAdClosed() {
        activity.mInterstitialAd?.loadAd(AdRequest.Builder().build())
    }
}
