/*
 * Stand-in for AdMob's interstitial (an ad service, not served here): a load for a non-empty unit
 * id succeeds, an empty one fails; show() opens a plain dialog with the word "Ad".
 */
package com.google.android.gms.ads

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(private val context: Context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            // An empty unit id fails through onAdFailedToLoad here; AdMob's loadAd throws
            // IllegalStateException when no unit id was set.
            isLoaded = adUnitId.isNotEmpty()
            if (isLoaded) adListener?.onAdLoaded() else adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST)
        }
    }

    fun show() {
        if (isLoaded) AlertDialog.Builder(context).setMessage("Ad").setPositiveButton(android.R.string.ok, null).show()
    }
}
