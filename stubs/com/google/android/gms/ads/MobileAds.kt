/* Stand-in for AdMob (an ad service, not served here): the SDK start. */
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    var appId: String? = null
        private set

    @JvmStatic
    fun initialize(context: Context, applicationId: String) {
        appId = applicationId
        Log.i("MobileAds", "initialized with $applicationId")
    }
}
