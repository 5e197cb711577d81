/*
 * Stand-in for AdMob's banner view (an ad service, not served here): a plain view that shows the
 * word "Ad" once a load for a non-empty unit id succeeds; an empty id fails.
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context) : TextView(context) {
    var adUnitId: String = ""
    var adSize: AdSize = AdSize.BANNER
    var adListener: AdListener? = null
    var isPaused = false
        private set

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            // An empty unit id reports a failed load here; AdMob's loadAd throws
            // IllegalStateException when the unit id or ad size was never set.
            if (adUnitId.isEmpty()) {
                adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST)
            } else {
                text = "Ad"
                gravity = Gravity.CENTER
                setBackgroundColor(Color.LTGRAY)
                setTextColor(Color.BLACK)
                minHeight = (adSize.height * resources.displayMetrics.density).toInt()
                adListener?.onAdLoaded()
            }
        }
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }
}
