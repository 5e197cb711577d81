/* Stand-in for AdMob's ad request (an ad service, not served here). */
package com.google.android.gms.ads

class AdRequest private constructor() {
    /**
     * This builder has no options and build() returns an empty request; AdMob's builder takes
     * keywords, test devices and more.
     */
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_INVALID_REQUEST = 1
    }
}
