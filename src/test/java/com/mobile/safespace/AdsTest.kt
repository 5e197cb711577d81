/*
 * Checks the ad flow on Home. The ads guide and the banner appear, and a splash interstitial loads
 * once and is then held back by the scene interval. Remote priority changes decide which network
 * answers.
 */
package com.mobile.safespace

import android.widget.FrameLayout
import android.widget.TextView
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mobile.safespace.activity.HomeActivity
import com.torrabex.ads.AdListener
import com.torrabex.ads.AnalyticsInitializer
import com.torrabex.ads.UserTracker
import com.torrabex.config.RemoteConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * Each answer is recorded in order, as the loaded ad or the failure code, so single() and the
     * equality check see exactly one answer per request.
     */
    private val answers = ArrayList<Any>()
    private val listener = object : AdListener {
        override fun onAdLoaded(ads: Any) { answers.add(ads) }
        override fun onAdFailed(errorCode: Int, errorMsg: String) { answers.add(errorCode) }
    }

    @Test
    fun scenesAskTheNetworksInPriorityOrderAndTheBannerShows() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Runs a second of queued main-looper work before the ads views are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ff_ads_guide).visibility)
        assertEquals("Ad", (home.findViewById<FrameLayout>(R.id.ads_banner).getChildAt(0) as TextView).text.toString())

        val splash = UserTracker.SceneNames.getInsertSplashScene()
        assertTrue(AnalyticsInitializer.showAd(home, splash, listener))
        // Ad callbacks arrive on the main looper, so it is run before the answer is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(answers.single() is com.google.android.gms.ads.InterstitialAd)
        AnalyticsInitializer.recordAdShown(splash)
        // Right after recordAdShown the interval hasn't passed, so showAd returns false without
        // asking.
        assertFalse(AnalyticsInitializer.showAd(home, splash, listener))

        // Facebook has no placement ids here: asked first it fails, then AdMob answers; alone, its failure arrives.
        val remote = File.createTempFile("remote", ".properties").apply { writeText("ads_priority=2,1\n") }
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, remote.path)
        RemoteConfigHelper.fetchRemoteConfig()
        // The fetch completes later, so the test waits until the new priority is read.
        TestSupport.waitUntil { RemoteConfigHelper.getAdsPriority() == listOf(2, 1) }
        answers.clear()
        assertTrue(AnalyticsInitializer.showAd(home, UserTracker.SceneNames.getInsertScene(), listener))
        ShadowLooper.idleMainLooper()
        assertTrue(answers.single() is com.google.android.gms.ads.InterstitialAd)

        remote.writeText("ads_priority=2\n")
        RemoteConfigHelper.fetchRemoteConfig()
        TestSupport.waitUntil { RemoteConfigHelper.getAdsPriority() == listOf(2) }
        answers.clear()
        AnalyticsInitializer.showAd(home, UserTracker.SceneNames.getInsertScene(), listener)
        ShadowLooper.idleMainLooper()
        // Facebook alone gives its no-fill failure and nothing else.
        assertEquals(listOf<Any>(com.facebook.ads.AdError.NO_FILL_ERROR_CODE), answers)
    }
}
