/*
 * Full-screen dialog that asks for a user name and passes it to onConfirm; the cancel button only
 * dismisses.
 */
package com.mobile.safespace.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import com.mobile.safespace.R

class CreateUserDialog(context: Context, val onConfirm: (String) -> Unit) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        setContentView(R.layout.dialog_create_user)
        findViewById<Button>(R.id.btn_negative).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btn_positive).setOnClickListener {
            val et = findViewById<EditText>(R.id.et_dialog_user_name)
            val name = et.text.toString()
            // A blank name is ignored and the dialog stays open, so onConfirm never receives an
            // empty string.
            if (name.isNotEmpty()) {
                onConfirm.invoke(name)
                dismiss()
            }
        }
    }

    override fun show() {
        super.show()
        // super.show() builds the content view the first time it runs, so the field exists here.
        // Clearing it removes any text left from an earlier showing.
        findViewById<EditText>(R.id.et_dialog_user_name).setText(null)
    }
}
