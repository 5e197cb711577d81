/* Stand-in for Facebook Audience Network's load callbacks (an ad service, not served here). */
package com.facebook.ads

/**
 * Only the load callbacks are declared; Audience Network's AdListener also has onAdClicked and
 * onLoggingImpression.
 */
interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
}
