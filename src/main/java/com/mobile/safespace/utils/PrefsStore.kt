package com.mobile.safespace.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.mobile.safespace.App

/**
 * Reads and writes typed values in SharedPreferences files and keeps one SharedPreferences per
 * file name in a synchronized cache, so repeated calls reuse the same object. A null or empty file
 * name maps to the app's default "<package>_preferences" file. Writes use apply, so they reach
 * disk asynchronously but are visible to later reads at once. The numeric getters also accept
 * values stored as strings.
 */
object PrefsStore {
    private val prefsCache = HashMap<String, SharedPreferences>()

    private fun getPrefs(fileName: String?): SharedPreferences {
        var fileName = fileName
        if (TextUtils.isEmpty(fileName)) {
            fileName = App.instance.packageName + "_preferences"
        }
        // The lock makes the check-then-insert atomic, so concurrent first calls for one name
        // store a single cache entry.
        synchronized(prefsCache) {
            var preferences = prefsCache[fileName]
            if (null == preferences) {
                preferences = App.instance.getSharedPreferences(fileName, Context.MODE_PRIVATE)
                prefsCache[fileName!!] = preferences
            }
            return preferences!!
        }
    }

    fun putLong(key: String, value: Long, fileName: String? = null) {
        val prefs = getPrefs(fileName)
        val edit = prefs.edit()
        edit.putLong(key, value)
        edit.apply()
    }

    fun getLong(key: String, defaultValue: Long, fileName: String? = null): Long {
        val prefs = getPrefs(fileName)
        var result: Long = defaultValue
        // If the key holds another type, getLong throws a ClassCastException; the fallback then
        // parses a stored string, so "42" yields 42, while text that does not parse leaves
        // defaultValue.
        try {
            result = prefs.getLong(key, defaultValue)
        } catch (thr: Exception) {
            try {
                result = prefs.getString(key, null)!!.toLong()
            } catch (ignore: Exception) {
            }

        }

        return result
    }

    fun putInt(key: String, value: Int, fileName: String? = null) {
        val prefs = getPrefs(fileName)
        val edit = prefs.edit()
        edit.putInt(key, value)
        edit.apply()
    }

    fun getInt(key: String, defaultValue: Int, fileName: String? = null): Int {
        val prefs = getPrefs(fileName)
        var result: Int = defaultValue
        // Uses the same string fallback as getLong, parsing with toInt.
        try {
            result = prefs.getInt(key, defaultValue)
        } catch (thr: Exception) {
            try {
                result = prefs.getString(key, null)!!.toInt()
            } catch (ignore: Exception) {
            }

        }

        return result
    }

    fun getBoolean(key: String, defaultValue: Boolean, fileName: String? = null): Boolean {
        val prefs = getPrefs(fileName)
        return prefs.getBoolean(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean, fileName: String? = null) {
        val prefs = getPrefs(fileName)
        val edit = prefs.edit()
        edit.putBoolean(key, value)
        edit.apply()
    }

    fun saveAll(fileName: String, maps: HashMap<String, Boolean>) {
        val prefs = getPrefs(fileName)
        val edit = prefs.edit()
        // The file is wiped first so that keys absent from maps do not survive; each entry is then
        // written and applied separately.
        edit.clear().apply()
        for (map in maps.entries) {
            edit.putBoolean(map.key, map.value).apply()
        }
    }

    fun getAll(fileName: String): HashMap<String, *> {
        val prefs = getPrefs(fileName)
        return prefs.getAll() as HashMap<String, *>
    }
}
