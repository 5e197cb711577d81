/*
 * Stand-in for Facebook Audience Network's banner view (an ad service, not served here): a plain
 * view that shows the word "Ad" once a load for a non-empty placement id succeeds.
 */
package com.facebook.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context, override val placementId: String, private val adSize: AdSize) : TextView(context), Ad {
    private var listener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (placementId.isEmpty()) {
                listener?.onError(this, AdError(AdError.NO_FILL_ERROR_CODE, "no placement id"))
            } else {
                text = "Ad"
                gravity = Gravity.CENTER
                setBackgroundColor(Color.LTGRAY)
                setTextColor(Color.BLACK)
                minHeight = (adSize.height * resources.displayMetrics.density).toInt()
                listener?.onAdLoaded(this)
            }
        }
    }
}
