/*
 * Wraps a lazily configured FirebaseRemoteConfig. The first access applies non-developer settings
 * and the XML defaults. fetchRemoteConfig requests fresh values, and FetchCompleteListener
 * activates them only when the fetch succeeds. The getters then read the active values by key, so
 * before any activation they return the XML defaults, or the library's zero, false or empty string
 * for keys those defaults lack.
 */
package com.torrabex.config

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.torrabex.R
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object RemoteConfigHelper {
    /**
     * Passed to fetch as its cache-expiration argument; 24 hours gives 86,400,000.
     */
    private val FETCH_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(24)
    private val fetchExecutor = Executors.newSingleThreadExecutor()

    /**
     * Being lazy, the settings and defaults are applied once, on the first use by any getter or by
     * fetchRemoteConfig.
     */
    val firebaseRemoteConfig: FirebaseRemoteConfig by lazy {
        FirebaseRemoteConfig.getInstance().also {
            val configSettings = FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false)
                    .build()
            it.setConfigSettings(configSettings)
            it.setDefaults(R.xml.remote_config_defaults)
        }
    }

    fun fetchRemoteConfig() {
        // Every call's completion callback runs on the one single-thread executor.
        firebaseRemoteConfig
                .fetch(FETCH_INTERVAL_MILLIS)
                .addOnCompleteListener(fetchExecutor, RemoteConfigHelper.FetchCompleteListener())
    }

    /**
     * Some keys are literal strings and others come from ConfigField.ADS, so a key must be changed
     * wherever it is spelled.
     */
    fun getVersionCode(): Long = firebaseRemoteConfig.getLong("version_code")

    fun isForceUpdate(): Boolean = firebaseRemoteConfig.getBoolean("force_update")

    fun getAdsSceneIntervalSeconds(): Long = firebaseRemoteConfig.getLong(ConfigField.ADS.ADS_SCENE_INTERVAL_SECONDS)

    fun getPraiseAppsClickCount(): Long = firebaseRemoteConfig.getLong("praise_apps_click_count")

    fun getPraiseAppsDays(): Long = firebaseRemoteConfig.getLong("praise_apps_days")

    fun isAdsEnabled(): Boolean = firebaseRemoteConfig.getBoolean(ConfigField.ADS.ADS_ENABLED)

    fun getLongSettingTwo(): Long = firebaseRemoteConfig.getLong(ConfigField.ADS.LONG_SETTING_TWO)

    fun getLongSettingThree(): Long = firebaseRemoteConfig.getLong(ConfigField.ADS.LONG_SETTING_THREE)

    fun isBooleanSettingTwo(): Boolean = firebaseRemoteConfig.getBoolean(ConfigField.ADS.BOOLEAN_SETTING_TWO)

    fun isBooleanSettingThree(): Boolean = firebaseRemoteConfig.getBoolean(ConfigField.ADS.BOOLEAN_SETTING_THREE)
    /**
     * 各个网络广告的优先级
     */
    fun getAdsPriority(): List<Int> = firebaseRemoteConfig.getString(ConfigField.ADS.ADS_PRIORITY)
            .run { split(",").map { Integer.parseInt(it) } }


    /**
     * Runs on fetchExecutor. activateFetched makes the newly fetched values visible to the
     * getters, and a failed fetch leaves the current values in place.
     */
    class FetchCompleteListener : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                firebaseRemoteConfig.activateFetched()
            }
        }
    }
}
