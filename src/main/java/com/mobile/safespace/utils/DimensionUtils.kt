/*
 * Converts layout sizes to pixels: the system status bar height, and dp values scaled by screen
 * density.
 */
package com.mobile.safespace.utils

import android.content.Context
import com.mobile.safespace.App

object DimensionUtils {

    /**
     * Returns 0 when the bar is hidden or when the platform "status_bar_height" dimen is not
     * found, which gives identifier 0.
     */
    fun getStatusBarHeight(isHidden: Boolean): Int {
        var result = 0
        if (!isHidden) {
            val resourceId = App.instance.resources.getIdentifier("status_bar_height",
                    "dimen",
                    "android")
            if (resourceId > 0) {
                result = App.instance.resources.getDimensionPixelSize(resourceId)
            }
        }
        return result
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5 = 8
        // px.
        return (dp * density + 0.5f).toInt()
    }
}
