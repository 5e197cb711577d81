/*
 * Stand-in for Firebase Remote Config (not served here). The defaults come from the app's XML
 * (<defaultsMap><entry><key/><value/></entry>...). The server can't be had: fetch reads the
 * properties file that the system property "remote.config.file" names, and fails when none is
 * named or it can't be read; activateFetched puts the fetched values over the defaults.
 */
package com.google.firebase.remoteconfig

import android.app.Application
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.IOException
import java.util.Properties

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private val active = HashMap<String, String>()
    private var fetched: Map<String, String>? = null
    var configSettings: FirebaseRemoteConfigSettings? = null
        private set

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        configSettings = settings
    }

    fun setDefaults(resourceId: Int) {
        val parser = application().resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text.trim()
                    else if (tag == "value" && key != null) synchronized(this) { defaults[key!!] = parser.text.trim() }
            }
        }
        parser.close()
    }

    /**
     * cacheExpirationSeconds is ignored: every call reads the file again, where Remote Config
     * serves a cached fetch younger than that many seconds.
     */
    fun fetch(cacheExpirationSeconds: Long): Task<Void> {
        val path = System.getProperty(FILE_PROPERTY)
            ?: return Tasks.forException(IOException("no remote config source: set $FILE_PROPERTY"))
        return try {
            val properties = Properties()
            File(path).inputStream().use { properties.load(it) }
            synchronized(this) { fetched = properties.stringPropertyNames().associateWith { properties.getProperty(it) } }
            Tasks.forResult(null)
        } catch (e: IOException) {
            Tasks.forException(e)
        }
    }

    @Synchronized
    fun activateFetched(): Boolean {
        val values = fetched ?: return false
        active.putAll(values)
        fetched = null
        return true
    }

    @Synchronized
    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    /**
     * Only true, 1, yes and on count as true here, in any case; Remote Config also takes t and y.
     */
    fun getBoolean(key: String): Boolean = getString(key).toLowerCase() in setOf("true", "1", "yes", "on")

    companion object {
        const val FILE_PROPERTY = "remote.config.file"
        private val config = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = config

        private fun application(): Application =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    }
}
