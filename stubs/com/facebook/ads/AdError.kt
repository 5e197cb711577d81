/* Stand-in for Facebook Audience Network's load error (an ad service, not served here). */
package com.facebook.ads

class AdError(val errorCode: Int, val errorMessage: String) {
    companion object {
        const val NO_FILL_ERROR_CODE = 1001
    }
}
