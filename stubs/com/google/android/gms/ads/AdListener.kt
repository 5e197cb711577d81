/* Stand-in for AdMob's load callbacks (an ad service, not served here). */
package com.google.android.gms.ads

/**
 * Only the two load callbacks; AdMob's AdListener also has onAdOpened, onAdClosed and onAdClicked.
 */
abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}
