/*
 * Shows a splash screen while a virtual app named by the intent extras is prepared and launched,
 * and tries to show an ad in the meantime. onCreate starts a spinner, registers a receiver for
 * three broadcast actions, arms a 3 s ad timeout and submits LaunchTask. An ad that arrives before
 * the timeout is shown with a 5 s skip countdown. The countdown ending, a skip tap, or the timeout
 * without an ad sets launchTimedOut and calls checkAppValidity. A broadcast saying the package has
 * resumed finishes the screen with RESULT_OK, and onDestroy releases the receiver, timers and
 * animation.
 */
package com.mobile.safespace.activity

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.mobile.safespace.R
import com.mobile.safespace.business.VirtualAppManager
import com.mobile.safespace.toast.showToast
import com.mobile.safespace.utils.AsyncRunner
import com.torrabex.ads.AdListener
import com.torrabex.ads.AnalyticsInitializer
import com.torrabex.virtual.client.ipc.VActivityManager

/**
 * launch and display ads
 */

class LaunchActivity : AppCompatActivity() {
    /**
     * Registered in onCreate and unregistered in onDestroy; it acts only on broadcasts naming
     * launchPackageName.
     */
    private val receiver = ComponentReceiver()
    // Context.getUserId() exists (hidden) on the platform: the getter must not override it.
    @get:JvmName("getLaunchUserId")
    var userId : Int = 0
        private set
    /**
     * Set from the package_name and app_name extras in onCreate; reading either one before that
     * throws.
     */
    lateinit var launchPackageName : String
    lateinit var appName : String

    private var skipTimer : CountDownTimer? = null
    private var loadingAnimator : ObjectAnimator? = null
    /**
     * Set by the skip tap, the countdown's end or the ad timeout; checkAppValidity does nothing
     * while it is false.
     */
    var launchTimedOut : Boolean = false
    /**
     * Set when an application.create broadcast names launchPackageName, or by the isAppRunning
     * query in checkAppValidity.
     */
    var appRunning : Boolean = false
    private val handler = Handler()
    /**
     * adsLoaded and adTimeoutFired decide whether the ad callback or the timeout runnable wins.
     * Whichever of the two runs second sees the other's flag and does nothing.
     */
    var adsLoaded : Boolean = false
    var adTimeoutFired : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        startLoadingAnimation()
        launchPackageName = getIntent().getStringExtra("package_name")
        userId = getIntent().getIntExtra("user_id", 0)
        appName = getIntent().getStringExtra("app_name")
        val appNameTv = findViewById<TextView>(R.id.tv_open)
        appNameTv.setText(getString(R.string.app_start, appName))
        registerActionReceiver()
        loadAds()
        prepareApp(launchPackageName, userId, appName)
    }

    fun loadAds() {
        Log.d("ctr", "AdsActivity showAds" )
        // The timeout is armed before the ad request, so a request that never calls back still
        // leads to a launch attempt after 3 s.
        handler.postDelayed(timeoutRunnable, 3000)
        AnalyticsInitializer.load(this@LaunchActivity, object:AdListener {
            override fun onAdLoaded(ads:Any) {
                Log.d("ctr", "AdsActivity ads load success" )
                this@LaunchActivity.adsLoaded = true
                if (!adTimeoutFired) {
                    // The cast assumes the loaded object is a View. A view still attached to
                    // another parent would make addView throw, which is why it is detached first.
                    val adView = ads as View
                    if (adView.getParent() != null) {
                        (adView.getParent() as ViewGroup).removeView(adView)
                    }

                    val params = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.CENTER
                    val adsNative = findViewById<FrameLayout>(R.id.ads_native)
                    adsNative.addView(adView, params)


                    Log.d("ctr", "AdsActivity ads loading is not timeout, startTimer countdown" )
                    // starttimer countdown
                    startSkipCountdown()
                }
            }

            // Failures are ignored; the timeout runnable then finds adsLoaded false and goes on to
            // the launch.
            override fun onAdFailed(count: Int, errorMsg: String) {
            }
        })
    }

    fun startSkipCountdown() {
        val skipAds = findViewById<TextView>(R.id.skip_ads)
        skipAds.setVisibility(View.VISIBLE)
        skipAds.setOnClickListener(object : View.OnClickListener {
            override public fun onClick(view: View?) {
                launchTimedOut = true
                // Cancelling the timer keeps onFinish from calling checkAppValidity a second time.
                skipTimer?.cancel()
                skipAds.setVisibility(View.GONE)
                val adsNative = findViewById<FrameLayout>(R.id.ads_native)
                adsNative.setVisibility(View.GONE)
                checkAppValidity(launchPackageName, userId, appName)
            }
        })
        // The countdown runs for 5 s and ticks every 500 ms; finishing, or tapping skip, which
        // stops it, leads to checkAppValidity.
        skipTimer = object:CountDownTimer(5000, 500) {
            override public fun onTick(millisUntilFinished: Long) {
                // The value is rounded, not truncated: with 4,500 ms left, 4.5 rounds up to 5, and
                // with 4,000 ms left the label shows 4.
                skipAds.setText(getString(R.string.skip_seconds, Math.round(millisUntilFinished / 1000.0).toInt()))
            }

            override public fun onFinish() {
                launchTimedOut = true
                skipAds.setVisibility(View.GONE)
                checkAppValidity(launchPackageName, userId, appName)
            }
        }
        skipTimer!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver registered in onCreate is released here, and the timer, timeout and
        // loading animation are stopped so they never call back into a destroyed activity.
        unregisterReceiver(receiver)
        skipTimer?.cancel()
        loadingAnimator?.cancel()
        handler.removeCallbacks(timeoutRunnable)
    }

    private fun registerActionReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(getActivityResumeAction())
        intentFilter.addAction(getApplicationCreateAction())
        intentFilter.addAction(getApplicationCreateErrorAction())
        registerReceiver(receiver, intentFilter)
    }

    /**
     * Each branch ignores broadcasts whose package_name extra is missing or names a different
     * package.
     */
    inner class ComponentReceiver: BroadcastReceiver() {

        public override fun onReceive(context: Context, intent: Intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(getActivityResumeAction())) {
                    val packageName = intent.getStringExtra("package_name")
                    if (packageName != null) {
                        if (packageName.equals(launchPackageName)) {
                            // A resume of the launched package means the launch succeeded, so this
                            // screen closes with RESULT_OK.
                            setResult(RESULT_OK)
                            finish()
                        }
                    }
                } else if (intent.getAction().equals(getApplicationCreateAction())) {
                    val packageName = intent.getStringExtra("package_name")
                    if (packageName != null) {
                        if (packageName.equals(launchPackageName)) {
                            // This only records the fact; checkAppValidity uses it to skip the
                            // isAppRunning query.
                            appRunning = true
                        }
                    }
                } else {
                    if (intent.getAction().equals(getApplicationCreateErrorAction())) {
                        val packageName = intent.getStringExtra("package_name")
                        if (packageName != null) {
                            if (packageName.equals(launchPackageName)) {
                                // The screen stays open after this toast; only the resume
                                // broadcast or the user closes it.
                                showToast(this@LaunchActivity, getString(R.string.app_invalid_tips, appName))
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        fun getActivityResumeAction():String {
            return "activity.resume"
        }

        fun getApplicationCreateAction():String {
            return "application.create"
        }

        fun getApplicationCreateErrorAction():String {
            return "application.create.error"
        }
    }

    fun startLoadingAnimation() {
        val animator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.img_ads),
                "rotation", 0f, 360f)
        animator.setInterpolator(LinearInterpolator())
        // The animation spins once per second and never stops by itself; onDestroy cancels it.
        animator.setRepeatCount(ObjectAnimator.INFINITE)
        animator.setDuration(1000)
        animator.start()
        loadingAnimator = animator
    }

    private val timeoutRunnable = object : Runnable{
        override fun run() {
            adTimeoutFired = true
            if (!adsLoaded) {
                this@LaunchActivity.launchTimedOut = true
                // Guards against a timeout that fires after the activity is gone, alongside the
                // removeCallbacks call in onDestroy.
                if (!isDestroyed) {
                    Log.d("ctr", "AdsActivity Runnable ads load timeout ,to launch directly" )
                    checkAppValidity(launchPackageName, userId, appName)
                }
            }else{
                Log.d("ctr", "AdsActivity Runnable ads load is not timeout" )
            }
        }
    }

    fun checkAppValidity(packageName:String, userId:Int, appName:String) {
        // The work goes through AsyncRunner with true passed in, so the isAppRunning and launch
        // calls may run off the main thread. The toast is therefore posted back with
        // runOnUiThread.
        AsyncRunner.executeMaybeNewThread(true, object :Runnable {
            public override fun run() {
                // check whether virtual app is running
                if (launchTimedOut && !appRunning) {
                    appRunning = VActivityManager.get().isAppRunning(launchPackageName, userId)
                }
                // if the virtual app is running but cannot be launched,
                // guess app is invalid
                if (launchTimedOut && appRunning) {
                    val success = VirtualAppManager.launch(packageName, userId, null)
                    if (!success&&!this@LaunchActivity.isDestroyed) {
                        runOnUiThread(object :Runnable {
                            public override fun run() {
                                showToast(this@LaunchActivity, getString(R.string.app_invalid_tips, appName))
                            }
                        })
                    }
                }
            }
        })
    }

    fun prepareApp(packageName:String, userId:Int, appName:String) {
        // Process preparation starts at once, in parallel with the ad wait, so the app may already
        // be running by the time checkAppValidity checks.
        AsyncRunner.executeMaybeNewThread(true, LaunchTask(packageName, userId))
    }

}
