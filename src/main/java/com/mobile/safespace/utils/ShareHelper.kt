/*
 * Opens the system chooser to send plain text; if starting the chooser throws, the exception is
 * only printed and the call returns normally.
 */
package com.mobile.safespace.utils

import android.content.Context
import android.content.Intent

object ShareHelper {

    fun shareText(context: Context, title: String, text: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        try {
            context.startActivity(Intent.createChooser(shareIntent, title))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
