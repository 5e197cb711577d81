/*
 * Callback for one ad request; the ad is passed as Any since it may come from either network.
 */
package com.torrabex.ads

/**
 * Answers an ad request: the loaded ad (an interstitial to show, or a View to add), or the last
 * failure.
 */
interface AdListener {
    fun onAdLoaded(ads: Any)
    fun onAdFailed(errorCode: Int, errorMsg: String)
}
