/* Stand-in for AdMob's ad sizes (an ad service, not served here). */
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
