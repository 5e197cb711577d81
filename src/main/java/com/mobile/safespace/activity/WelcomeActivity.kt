/*
 * Splash screen that may show a startup interstitial ad, preloads and refreshes the app list,
 * creates virtual users, then picks the next screen. Navigation needs three things: nextIntent,
 * filled on the UI thread after the background work; readyToNavigate, set by a shortcut launch,
 * the two-second timeout or the ad callbacks; and showInsertWhenResume being false, which holds
 * navigation while a shown ad covers the screen until onResume. launchPendingIntent checks all
 * three, so whichever arrives last starts the next screen.
 */
package com.mobile.safespace.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.mobile.safespace.R
import com.mobile.safespace.business.AppManager
import com.mobile.safespace.business.VirtualAppManager
import com.mobile.safespace.common.IntentExtras
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.guide.UserGuideActivity
import com.mobile.safespace.dialog.RatingPolicy
import com.mobile.safespace.utils.AsyncRunner
import com.mobile.safespace.utils.CpuAbiChecker
import com.mobile.safespace.utils.PrefsStore
import com.torrabex.ads.AdListener
import com.torrabex.ads.AnalyticsInitializer
import com.torrabex.ads.UserTracker

class WelcomeActivity : AppCompatActivity() {

    var readyToNavigate = false
    private val handler = Handler()
    var nextIntent: Intent? = null
    var showInsertWhenResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        // When isCpuAbiMatched returns true, only the not-supported dialog runs: no ad, preload or
        // navigation happens.
        if (CpuAbiChecker.isCpuAbiMatched()) {
            showNotSupportedDialog()
        } else {
            // A missing intent or extra counts as a normal launch; shortcut launches skip the ad
            // entirely.
            val isShortcutLaunch = intent?.getBooleanExtra("from_shortcut", false) ?: false
            if (isShortcutLaunch) {
                readyToNavigate = true
            } else if (requestAd()) {
                // Move on after two seconds even if no ad has been shown by then
                handler.postDelayed({
                    readyToNavigate = true
                    launchPendingIntent()
                }, 2000)
            } else {
                // requestAd returned false, so no ad callback will come and navigation is
                // unblocked at once.
                readyToNavigate = true
            }
            AsyncRunner.executeInBackground {
                AppManager.AppListManager.preload()
            }
            AsyncRunner.executeMaybeNewThread(true) {
                AppManager.AppListManager.refreshApps()
                VirtualAppManager.createUsers(UserManager.users)
                runOnUiThread {
                    if (isShortcutLaunch) {
                        nextIntent = Intent(this@WelcomeActivity, HomeActivity::class.java)
                        nextIntent!!.replaceExtras(intent)
                    } else if (!PrefsStore.getBoolean("is_new_user", true)) {
                        // Example: one tagged user gives SelectUserActivity with goLockExtra true;
                        // two untagged users give SelectUserActivity with it false; one untagged
                        // user goes straight to HomeActivity.
                        if (UserManager.currentUser.hasTag() || UserManager.users.size >= 2) {
                            nextIntent = Intent(this@WelcomeActivity, SelectUserActivity::class.java)
                            nextIntent!!.putExtra(IntentExtras.goLockExtra, UserManager.currentUser.hasTag() && UserManager.users.size == 1)
                        } else {
                            nextIntent = Intent(this@WelcomeActivity, HomeActivity::class.java)
                        }
                    } else {
                        // First run (is_new_user missing or true) records the first-open time and
                        // opens the guide.
                        RatingPolicy.saveFirstOpenTime()
                        nextIntent = Intent(this@WelcomeActivity, UserGuideActivity::class.java)
                    }
                    launchPendingIntent()
                }
            }
        }
    }

    override
    fun onDestroy() {
        super.onDestroy()
        // Passing null drops every pending callback, so the two-second timeout cannot navigate
        // from a destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    fun launchPendingIntent() {
        // Example: if the ad shows after one second, showInsertWhenResume blocks the call from the
        // background task; when the activity resumes after the ad, onResume clears the flag and
        // navigates.
        if (nextIntent != null && !showInsertWhenResume && readyToNavigate) {
            startActivity(nextIntent)
            finish()
        }
    }

    override
    fun onResume() {
        super.onResume()
        showInsertWhenResume = false
        launchPendingIntent()
    }

    private
    fun requestAd(): Boolean {
        return AnalyticsInitializer.showAd(this, UserTracker.SceneNames.getInsertSplashScene(), object : AdListener {
            override
            fun onAdLoaded(ads: Any) {
                // The ad may load after the activity is gone; showing it then is skipped.
                if (!isDestroyed) {
                    try {
                        if (ads is com.google.android.gms.ads.InterstitialAd) {
                            ads.show()
                        }
                        if (ads is com.facebook.ads.InterstitialAd) {
                            ads.show()
                        }
                        // Navigation waits for onResume once the ad has been shown
                        showInsertWhenResume = true
                        readyToNavigate = true
                        AnalyticsInitializer.recordAdShown(UserTracker.SceneNames.getInsertSplashScene())
                    } catch (e: Exception) {
                        Crashlytics.logException(e)
                    }
                }
            }

            override
            fun onAdFailed(errorCode: Int, errorMsg: String) {
                // Only sets the flag; the actual start comes from the background task or the
                // timeout calling launchPendingIntent.
                readyToNavigate = true
            }
        })
    }

    fun showNotSupportedDialog() {
        val dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.no_support_title))
                .setMessage(getString(R.string.not_support_message))
                .setPositiveButton(getString(R.string.not_support_confirm)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .show()
        // Dismissing the dialog, by the button or otherwise, finishes the activity.
        dialog.setOnDismissListener({
            finish()
        })
        dialog.show()
    }
}
