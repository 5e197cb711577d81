/*
 * Shrinks its window to one untouchable pixel in the top left corner and registers itself with
 * KeepALiveManager.
 */
package com.torrabex.alive

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager

/**
 * A 1-pixel window that can't be touched, shown while the screen is off so the process keeps a
 * foreground activity.
 */
class PixelActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.START or Gravity.TOP)
        window.attributes = window.attributes.apply {
            x = 0
            y = 0
            width = 1
            height = 1
        }
        // FLAG_NOT_TOUCHABLE passes touches on to the windows below.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        KeepALiveManager.getInstance().setKeepLiveActivity(this)
    }
}
