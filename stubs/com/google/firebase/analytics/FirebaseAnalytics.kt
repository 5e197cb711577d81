/* Stand-in for Firebase Analytics (not served here): events go to android.util.Log. */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    object Param {
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val CONTENT_TYPE = "content_type"
    }

    object Event {
        const val SELECT_CONTENT = "select_content"
    }

    fun logEvent(name: String, params: Bundle?) {
        // Any event name and parameters are logged as given; Firebase checks names and limits and
        // drops events that break them.
        val text = params?.keySet()?.sorted()?.joinToString(", ") { "$it=${params.get(it)}" }
        Log.i("FirebaseAnalytics", "$name {$text}")
    }

    companion object {
        private val analytics = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = analytics
    }
}
