/*
 * Keeps per-scene timestamps and a one-time install time in PreferencesCache, where 0 means no
 * value is stored. Nested objects provide ad unit ids read from string resources, fixed scene key
 * strings and a pair of state constants. The id objects read SdkInitializer.applicationContext
 * when first accessed, so SdkInitializer.init must already have run in the main process. Otherwise
 * that access throws, because the property is lateinit.
 */
package com.torrabex.ads

import com.torrabex.R
import com.torrabex.SdkInitializer
import com.torrabex.util.PreferencesCache

object UserTracker {
    private val installTimeKey = "user_install_time"
    fun setSceneTime(scene: String, time: Long) {
        PreferencesCache.putLong(scene, time)
    }

    /**
     * Returns 0 for a scene that was never stored.
     */
    fun getSceneTime(scene: String): Long {
        return PreferencesCache.getLong(scene, 0L)
    }

    fun getInstallTime(): Long {
        return PreferencesCache.getLong(installTimeKey, 0L)
    }

    /**
     * Only the first call writes a value. For example, if the first call stores 1700, every later
     * call sees a nonzero value and returns, so the original time is kept.
     */
    fun recordInstallTime() {
        if (getInstallTime() != 0L) return
        PreferencesCache.putLong(installTimeKey, System.currentTimeMillis())
    }

    /**
     * All five ids are read from resources once, when the object is first accessed, and stay
     * cached for the life of the process. Changing the locale or configuration later does not
     * reload them.
     */
    object AdMobIds {
        private val admobAppId = SdkInitializer.applicationContext.getString(R.string.admod_app_id)
        private val admobBannerId = SdkInitializer.applicationContext.getString(R.string.admod_banner_id)
        private val admobInsertSplashId =
            SdkInitializer.applicationContext.getString(R.string.admod_insert_id_splash)

        private val admobInsertId = SdkInitializer.applicationContext.getString(R.string.admod_insert_id)
        private val admobNativeId = SdkInitializer.applicationContext.getString(R.string.admod_native_id)
        fun getAdmobAppId() = admobAppId
        fun getAdmobBannerId() = admobBannerId
        fun getAdmobInsertSplashId() = admobInsertSplashId
        fun getAdmobInsertId() = admobInsertId
        fun getAdmobNativeId() = admobNativeId
    }

    /**
     * Same one-time caching as AdMobIds, and it needs the same initialized context.
     */
    object FacebookAdIds {
        private val facebookBannerId =
            SdkInitializer.applicationContext.getString(R.string.facebook_banner_id)
        private val facebookInsertId =
            SdkInitializer.applicationContext.getString(R.string.facebook_insert_id)
        private val facebookInsertSplashId =
            SdkInitializer.applicationContext.getString(R.string.facebook_insert_id_splash)
        private val facebookNativeId =
            SdkInitializer.applicationContext.getString(R.string.facebook_native_id)

        fun getFacebookBannerId() = facebookBannerId
        fun getFacebookInsertId() = facebookInsertId
        fun getFacebookInsertSplashId() = facebookInsertSplashId
        fun getFacebookNativeId() = facebookNativeId
    }

    /**
     * Constant strings returned unchanged. The splash key uses mixed case, unlike the other keys.
     */
    object SceneNames {
        private val bannerScene = "scene_banner"
        private val insertScene = "scene_insert"
        private val insertSplashScene = "scene_insert_SPLASH"
        private val nativeScene = "scene_native"
        fun getBannerScene() = bannerScene
        fun getInsertScene() = insertScene
        fun getInsertSplashScene() = insertSplashScene
        fun getNativeScene() = nativeScene
    }

    /**
     * Starts with initial state 0 and current state 1. Nothing here changes either value, so each
     * getter returns its start value.
     */
    object SceneState {
        private val initialState = 0
        private var currentState = 1
        fun getInitialState() = initialState
        fun getCurrentState() = currentState
    }
}
