/*
 * Base dialog that applies the add_dialog style and stretches its window to full width and height
 * once created. Subclasses get this sizing by calling super.onCreate.
 */
package com.mobile.safespace.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import com.mobile.safespace.R

open class BaseDialog(context: Context) : Dialog(context, R.style.add_dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
}
