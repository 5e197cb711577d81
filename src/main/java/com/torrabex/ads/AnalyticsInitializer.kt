/*
 * Loads interstitial, banner and native ads from AdMob or Facebook for the app's screens, gated by
 * the remote ads switch. Each public load builds a request lambda for one network and hands it to
 * loadInOrder. loadInOrder tries the networks of the remote priority list one after another and
 * wraps the caller's listener, so only the first loaded ad or the final failure reaches it. showAd
 * also enforces a per-scene interval from the time that recordAdShown stores, so the caller must
 * call recordAdShown when it shows the ad.
 */
package com.torrabex.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.torrabex.config.RemoteConfigHelper
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

/**
 * Asks the ad networks for an ad in RemoteConfigHelper.getAdsPriority() order: the first ad that
 * loads answers the listener, else the last failure does.
 */
object AnalyticsInitializer {
    /**
     * These are the numbers used in the remote priority list; any other number falls to the
     * Facebook branch.
     */
    private const val NETWORK_ADMOB = 1
    private const val NETWORK_FACEBOOK = 2

    /** the AdMob banner that loadBanner made for each activity */
    private val banners = WeakHashMap<Activity, AdView>()

    fun initialize(context: Context) {
        UserTracker.recordInstallTime()
        MobileAds.initialize(context, UserTracker.AdMobIds.getAdmobAppId())
    }

    /**
     * Asks for an interstitial when the ads switch is on and the scene's last ad is at least the
     * remote interval old; returns whether it asked.
     */
    fun showAd(activity: Activity, scene: String, listener: AdListener): Boolean {
        val interval = TimeUnit.SECONDS.toMillis(RemoteConfigHelper.getAdsSceneIntervalSeconds())
        // With an interval of 60 s and the scene's ad last shown 30 s ago, it returns false
        // without asking; asking doesn't store a time itself.
        if (!RemoteConfigHelper.isAdsEnabled() ||
                System.currentTimeMillis() - UserTracker.getSceneTime(scene) < interval) {
            return false
        }
        // The splash scene uses its own placement ids on both networks.
        val splash = scene == UserTracker.SceneNames.getInsertSplashScene()
        loadInOrder(RemoteConfigHelper.getAdsPriority(), 0, listener) { network, answer ->
            if (network == NETWORK_ADMOB) {
                val ad = InterstitialAd(activity)
                ad.adUnitId = if (splash) UserTracker.AdMobIds.getAdmobInsertSplashId() else UserTracker.AdMobIds.getAdmobInsertId()
                ad.adListener = admobListener(ad, answer)
                ad.loadAd(AdRequest.Builder().build())
            } else {
                val id = if (splash) UserTracker.FacebookAdIds.getFacebookInsertSplashId() else UserTracker.FacebookAdIds.getFacebookInsertId()
                val ad = com.facebook.ads.InterstitialAd(activity, id)
                ad.setAdListener(object : InterstitialAdListener {
                    override fun onAdLoaded(ad: Ad) = answer.onAdLoaded(ad)
                    override fun onError(ad: Ad, adError: AdError) = answer.onAdFailed(adError.errorCode, adError.errorMessage)
                    override fun onInterstitialDisplayed(ad: Ad) {}
                    override fun onInterstitialDismissed(ad: Ad) {}
                })
                ad.loadAd()
            }
        }
        return true
    }

    fun recordAdShown(scene: String) {
        UserTracker.setSceneTime(scene, System.currentTimeMillis())
    }

    /** A banner View for the banner scene. */
    fun loadBanner(activity: Activity, callback: AdListener) {
        loadView(activity, UserTracker.AdMobIds.getAdmobBannerId(), AdSize.BANNER,
                UserTracker.FacebookAdIds.getFacebookBannerId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50, callback)
    }

    /** A native ad View for the native scene. */
    fun load(activity: Activity, listener: AdListener) {
        loadView(activity, UserTracker.AdMobIds.getAdmobNativeId(), AdSize.MEDIUM_RECTANGLE,
                UserTracker.FacebookAdIds.getFacebookNativeId(), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250, listener)
    }

    fun onActivityResume(activity: Activity) {
        banners[activity]?.resume()
    }

    private fun loadView(activity: Activity, admobId: String, admobSize: AdSize, facebookId: String,
                         facebookSize: com.facebook.ads.AdSize, listener: AdListener) {
        if (!RemoteConfigHelper.isAdsEnabled()) {
            // With ads off, the listener fails at once with -1 rather than hearing nothing.
            listener.onAdFailed(-1, "ads are off")
            return
        }
        loadInOrder(RemoteConfigHelper.getAdsPriority(), 0, listener) { network, answer ->
            if (network == NETWORK_ADMOB) {
                val view = AdView(activity)
                view.adUnitId = admobId
                view.adSize = admobSize
                view.adListener = admobListener(view, answer)
                // Only AdMob banners are kept, so onActivityResume can resume the one made for
                // that activity; the weak keys let a destroyed activity drop out of the map.
                if (admobSize == AdSize.BANNER) banners[activity] = view
                view.loadAd(AdRequest.Builder().build())
            } else {
                val view = com.facebook.ads.AdView(activity, facebookId, facebookSize)
                view.setAdListener(object : com.facebook.ads.AdListener {
                    override fun onAdLoaded(ad: Ad) = answer.onAdLoaded(ad)
                    override fun onError(ad: Ad, adError: AdError) = answer.onAdFailed(adError.errorCode, adError.errorMessage)
                })
                view.loadAd()
            }
        }
    }

    /**
     * AdMob's callbacks carry no ad, so the ad or view object given here is what the listener
     * receives.
     */
    private fun admobListener(ad: Any, answer: AdListener) = object : com.google.android.gms.ads.AdListener() {
        override fun onAdLoaded() = answer.onAdLoaded(ad)
        override fun onAdFailedToLoad(errorCode: Int) = answer.onAdFailed(errorCode, "AdMob failed to load")
    }

    /**
     * Asks networks[index]; on a failure the next one, and the listener hears the last failure.
     */
    private fun loadInOrder(networks: List<Int>, index: Int, listener: AdListener, request: (Int, AdListener) -> Unit) {
        // Past the end of the list, or with an empty list, the answer is -1.
        if (index >= networks.size) {
            listener.onAdFailed(-1, "no ad network")
            return
        }
        request(networks[index], object : AdListener {
            override fun onAdLoaded(ads: Any) = listener.onAdLoaded(ads)

            override fun onAdFailed(errorCode: Int, errorMsg: String) {
                // With priority [2, 1], a Facebook failure moves on to AdMob; if AdMob fails too,
                // the listener hears AdMob's code, and the earlier failure is dropped.
                if (index + 1 < networks.size) loadInOrder(networks, index + 1, listener, request)
                else listener.onAdFailed(errorCode, errorMsg)
            }
        })
    }
}
