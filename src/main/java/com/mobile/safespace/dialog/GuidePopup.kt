/*
 * Full-screen, transparent guide overlay built from the pop_guide layout; a tap anywhere on its
 * content dismisses it.
 */
package com.mobile.safespace.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import com.mobile.safespace.R
import android.widget.PopupWindow

class GuidePopup(context: Context) :
    PopupWindow() {
        init {
        // Without clipping the popup may extend past the screen bounds.
        setClippingEnabled(false)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view =
            LayoutInflater.from(context).inflate(R.layout.pop_guide, null)
        contentView = view
        // The listener covers the whole inflated root view, which fills the screen because width
        // and height are MATCH_PARENT.
        contentView.setOnClickListener { dismiss() }
    }
}
