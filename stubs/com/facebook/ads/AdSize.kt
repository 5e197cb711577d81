/* Stand-in for Facebook Audience Network's ad sizes (an ad service, not served here). */
package com.facebook.ads

enum class AdSize(val height: Int) {
    BANNER_HEIGHT_50(50),
    RECTANGLE_HEIGHT_250(250)
}
