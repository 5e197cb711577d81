/*
 * Bottom sheet of user actions that reports the chosen one to onOptionSelected as an integer code
 * and then closes. The first item reads "modify" or "set" depending on whether a gesture lock
 * exists, and showCancel removes the delete item.
 */
package com.mobile.safespace.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.mobile.safespace.R

class GestureOptionsDialog(
    context: Context,
    private val haveGesture: Boolean,
    private val showCancel: Boolean,
    val onOptionSelected: (Int) -> Unit
) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_list)
        window.attributes.gravity = Gravity.BOTTOM
        val lp: WindowManager.LayoutParams = window.attributes
        val outMetrics = context.resources.displayMetrics
        lp.width = outMetrics.widthPixels
        if (haveGesture) {
            findViewById<TextView>(R.id.tv_set_lock).text = context.getString(R.string.modify_gesture_lock)
        } else {
            findViewById<TextView>(R.id.tv_set_lock).text = context.getString(R.string.set_gesture)
        }

        // When showCancel is true, the delete row and its divider are hidden, leaving set-lock,
        // rename and cancel.
        if (showCancel) {
            findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
            findViewById<View>(R.id.divider).visibility = View.GONE
        }

        // Codes are 0 for set or modify gesture, 1 for rename and 2 for delete. The callback runs
        // before dismiss.
        findViewById<TextView>(R.id.tv_set_lock).setOnClickListener {
            onOptionSelected(0)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            onOptionSelected(1)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            onOptionSelected(2)
            dismiss()
        }

        // Cancel closes without calling onOptionSelected.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
