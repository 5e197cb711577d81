/*
 * Renders a view into a bitmap.
 */
package com.mobile.safespace.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ShortcutUtil {

    /**
     * Draws the view, as it is laid out now, into a new bitmap of its size.
     */
    fun toBitmap(view: View): Bitmap {
        // A view not yet laid out has a width or height of 0, which createBitmap rejects with an
        // exception.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
