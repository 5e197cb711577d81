/*
 * Plays a reusable AnimatorSet on a view, starting from a reset pose every time. play() calls
 * startAnimation, which resets the view to neutral values, lets the subclass run prepare, applies
 * the stored duration, interpolator and start delay to the shared set, then targets the view and
 * starts it. The interpolator and delay are kept in fields, so setter calls only affect the next
 * play.
 */
package com.mobile.safespace.view.indicator

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.View
import android.view.animation.Interpolator

abstract class IndicatorAnimator {
    companion object {
        /**
         * Puts the view back to its neutral state: fully opaque, scale 1, no translation and no
         * rotation on any axis. This way an earlier or interrupted run leaves no offset behind.
         */
        fun resetView(view: View) {
            view.apply {
                alpha = 1f
                scaleX = 1f
                scaleY = 1f
                translationX = 0f
                translationY = 0f
                rotation = 0f
                rotationX = 0f
                rotationY = 0f
            }
        }
    }

    /**
     * One set is created per instance and used again on every play, so settings from an earlier
     * run stay on it.
     */
    private var animatorSet: AnimatorSet
    private var interpolator: Interpolator? = null
    /**
     * In milliseconds. Applied to the whole set, which overrides the durations of its child
     * animators.
     */
    private var duration = 200L
    private var startDelay: Long = 0
    private var listener: AnimationCallback? = null

    init {
        animatorSet = AnimatorSet()
    }

    /**
     * Runs after the view has been reset and before the set is configured and started.
     */
    abstract fun prepare(view: View?)

    protected fun startAnimation(view: View) {
        resetView(view)
        prepare(view)
        animatorSet.apply {
            duration = this@IndicatorAnimator.duration
            this@IndicatorAnimator.interpolator?.let { setInterpolator(it) }
            // A delay of 0 leaves the set's current start delay unchanged instead of clearing it.
            if (this@IndicatorAnimator.startDelay > 0) {
                startDelay = this@IndicatorAnimator.startDelay
            }
            // Callbacks are added only when a listener exists at start time. Each one forwards the
            // Animator event to the matching AnimationCallback method.
            if (listener != null) {
                addListener(object : Animator.AnimatorListener{
                    override fun onAnimationStart(animation: Animator) {
                        listener!!.onStart(animation)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        listener!!.onEnd(animation)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        listener!!.onCancel(animation)
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                        listener!!.onRepeat(animation)
                    }

                })
            }
            // The target is set after configuration, just before start, so the view passed to play
            // is the one animated.
            setTarget(view)
            start()
        }
    }

    /**
     * Set the alpha/scale/translation animator's interpolator
     */
    fun setInterpolator(interpolator: Interpolator): IndicatorAnimator {
        this.interpolator = interpolator
        return this
    }

    /**
     * Receives the animation's events.
     */
    interface AnimationCallback {
        fun onStart(animation: Animator?)
         fun onRepeat(animation: Animator?)
        fun onEnd(animation: Animator?)
        fun onCancel(animation: Animator?)
    }

    fun play(view: View) {
        startAnimation(view)
    }

}
