/*
 * Click listener that closes the given PromptDialog, used for a dialog's negative button.
 */
package com.mobile.safespace.activity

import android.view.View

import com.mobile.safespace.dialog.PromptDialog

 internal class DismissDialogListener(
    private val dialog: PromptDialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        //关闭弹出框
        dialog.dismiss()
    }
}
