/*
 * Plays a one-shot rocket launch animation while a background task kills all apps, then closes
 * itself. After the first window focus, the background spin and the rocket's upward flight run
 * together for one second. When the flight ends, a tips text fades and scales in over 600 ms, and
 * 1.5 seconds later the activity finishes with a custom exit transition. The started flag stops
 * this from repeating on later focus gains, and animatorSet keeps the launch set so onDestroy can
 * cancel it.
 */
package com.mobile.safespace.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.mobile.safespace.R
import com.mobile.safespace.utils.AsyncRunner

class AccelerateActivity : AppCompatActivity() {

    private var started = false
    /**
     * Holds the launch set built in startAnimations, which onDestroy cancels; it stays null until
     * the first focus gain.
     */
    private var animatorSet: AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear)
    }

    /**
     * The animation reads the rocket icon's bottom, so it needs laid-out views. This callback
     * fires on every focus gain; only the first one starts the animation and the kill task.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && !started) {
            started = true
            startAnimations()
            AsyncRunner.executeMaybeNewThread(true, KillAllAppsTask)
        }
    }

    fun startAnimations() {
        // bg rotation animation
        val rotationAnimSet = AnimatorSet()
        val rotationBgAnimator = ObjectAnimator.ofFloat(findViewById(R.id.img_rocket_bg) as ImageView, "rotation", 0f, 360f)
        rotationBgAnimator.interpolator = LinearInterpolator()
        // The background spins until onDestroy cancels it.
        rotationBgAnimator.repeatCount = ObjectAnimator.INFINITE
        rotationBgAnimator.duration = 1000

        // rocket icon go animation
        val rocketGoAnimator = ObjectAnimator.ofFloat(findViewById(R.id.img_rocket_icon) as ImageView, "translationY", 0f, -findViewById<View>(R.id.img_rocket_icon).bottom.toFloat())
        rocketGoAnimator.interpolator = AccelerateInterpolator()
        rocketGoAnimator.duration = 1000

        // form animation set
        rotationAnimSet.playTogether(rotationBgAnimator, rocketGoAnimator)
        // The listener sits on the rocket animator rather than on the set, because the set never
        // ends while the infinite rotation runs.
        rocketGoAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)

                val tipsAnimSet = AnimatorSet()
                val tipsAlphaAnimator = ObjectAnimator.ofFloat(findViewById(R.id.tv_clear_tips) as TextView, "alpha", 0f, 1f)
                val tipsScaleXAnimator = ObjectAnimator.ofFloat(findViewById(R.id.tv_clear_tips) as TextView, "scaleX", 0f, 1f)
                val tipsScaleYAnimator = ObjectAnimator.ofFloat(findViewById(R.id.tv_clear_tips) as TextView, "scaleY", 0f, 1f)

                tipsAnimSet.playTogether(tipsAlphaAnimator, tipsScaleXAnimator, tipsScaleYAnimator)
                tipsAnimSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)

                        // Waits 1.5 s after the tips appear, then finishes with no enter animation
                        // and clear_translucent_exit as the exit animation.
                        Handler().postDelayed({
                            finish()
                            overridePendingTransition(0, R.anim.clear_translucent_exit)
                        }, 1500L)
                    }
                })
                tipsAnimSet.duration = 600
                findViewById<View>(R.id.tv_clear_tips).visibility = View.VISIBLE
                tipsAnimSet.start()
            }
        })
        rotationAnimSet.start()
        animatorSet = rotationAnimSet
    }

    override fun onDestroy() {
        super.onDestroy()
        animatorSet?.cancel()
    }
}
