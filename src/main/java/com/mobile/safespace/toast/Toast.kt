/*
 * Shows a toast, short by default; pass Toast.LENGTH_LONG for a long one.
 */
package com.mobile.safespace.toast

import android.content.Context
import android.widget.Toast

fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) =
        Toast.makeText(context, message, duration).show()
