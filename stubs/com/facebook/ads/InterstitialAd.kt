/*
 * Stand-in for Facebook Audience Network's interstitial (an ad service, not served here): a load
 * for a non-empty placement id succeeds, an empty one fails; show() opens a plain dialog with the
 * word "Ad".
 */
package com.facebook.ads

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(private val context: Context, override val placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null
    var isAdLoaded = false
        private set

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            isAdLoaded = placementId.isNotEmpty()
            if (isAdLoaded) listener?.onAdLoaded(this)
            else listener?.onError(this, AdError(AdError.NO_FILL_ERROR_CODE, "no placement id"))
        }
    }

    fun show(): Boolean {
        if (!isAdLoaded) return false
        // This stub never calls onInterstitialDisplayed or onInterstitialDismissed, which Audience
        // Network calls when the ad opens and closes.
        AlertDialog.Builder(context).setMessage("Ad").setPositiveButton(android.R.string.ok, null).show()
        return true
    }
}
