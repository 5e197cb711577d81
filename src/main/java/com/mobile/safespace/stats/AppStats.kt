/*
 * Sends the user to this app's store listing.
 */
package com.mobile.safespace.stats

import android.content.Context
import android.content.Intent
import android.net.Uri

object AppStats {

    /**
     * Opens this app's page in the store app, or on the web when no store app handles it.
     */
    fun rateApp(context: Context) {
        val packageName = context.packageName
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // resolveActivity returns null when no installed app handles the market scheme, so the web
        // page is opened instead.
        if (intent.resolveActivity(context.packageManager) == null) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        }
        // The given context may not be an activity, and starting an activity from one needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
