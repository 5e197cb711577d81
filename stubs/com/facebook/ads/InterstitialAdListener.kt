/* Stand-in for Facebook Audience Network's interstitial callbacks (an ad service, not served here). */
package com.facebook.ads

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}
