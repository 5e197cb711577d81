/*
 * Caches SharedPreferences by file name, so each name is opened through
 * SdkInitializer.applicationContext at most once per process, and adds long read and write on top.
 * A null or empty name maps to the package's default preferences file. getLong also accepts a
 * value that was stored as a string.
 */
package com.torrabex.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.torrabex.SdkInitializer

object PreferencesCache {
    /**
     * HashMap is not thread-safe, so every access goes through synchronized blocks on this map in
     * getPreferences.
     */
    private val preferencesCache = HashMap<String, SharedPreferences>()

    private fun getPreferences(name: String?): SharedPreferences {
        var preferences: SharedPreferences? = null
        if (!TextUtils.isEmpty(name)) {
            synchronized(this.preferencesCache) {
                preferences = preferencesCache[name]
                if (preferences == null) {
                    preferences = SdkInitializer.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)
                    preferencesCache[name!!] = preferences!!
                }
            }
        } else {
            synchronized(this.preferencesCache) {
                // The same naming that PreferenceManager uses for its default file: a package a.b
                // gives a.b_preferences.
                val defaultName = SdkInitializer.applicationContext.packageName + "_preferences"
                preferences = preferencesCache[defaultName]
                if (preferences == null) {
                    preferences = SdkInitializer.applicationContext.getSharedPreferences(defaultName, Context.MODE_PRIVATE)
                    preferencesCache[defaultName] = preferences!!
                }
            }
        }

        return preferences!!
    }

    fun putLong(key: String, value: Long, name: String? = null) {
        val editor = PreferencesCache.getPreferences(name).edit()
        editor.putLong(key, value)
        // apply makes the value visible to readers in memory at once and writes it to disk in the
        // background.
        editor.apply()
    }

    fun getLong(key: String, defValue: Long, name: String? = null): Long {
        val sharedPreferences = PreferencesCache.getPreferences(name)
        var result = defValue
        // getLong throws ClassCastException when the key holds another type. In that case a String
        // value is parsed, so "42" gives 42, while a missing or unparsable value keeps defValue.
        try {
            result = sharedPreferences.getLong(key, defValue)
        } catch (exp: Exception) {
            try {
                val s = sharedPreferences.getString(key, null)
                result = java.lang.Long.parseLong(s!!)
            } catch (ignore: Exception) {
            }
        }
        return result
    }
}
