/*
 * Shows a full-screen, transparent popup that holds a floating copy of a grid cell and a panel
 * with shortcut and uninstall actions. showAt places the copy over the source view, enlarges it
 * and positions the panel; dragTo then moves the copy with the finger. returnTo finishes a drag by
 * sliding the copy onto a target or shrinking it away. While the panel is visible, dismiss first
 * animates the panel out, and closing the popup stops any shake on the original cell.
 */
package com.mobile.safespace.view.gridview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import com.mobile.safespace.R
import com.mobile.safespace.adapter.AppGridHolder
import com.mobile.safespace.business.AppManager
import com.mobile.safespace.utils.DimensionUtils

class DragPopup(private val context: Context, cellDrawable: BitmapDrawable, private val itemView: View) : PopupWindow(context) {

    /**
     * Top-left of the floating copy in popup coordinates at touch-down; dragTo adds finger
     * movement to it.
     */
    private var viewLeft: Float = 0f
    private var viewTop: Float = 0f
    /**
     * Raw screen coordinates of the touch that started the drag.
     */
    private var touchDownX: Float = 0f
    private var touchDownY: Float = 0f
    private var shakeAnimator: ObjectAnimator? = null
    /**
     * Set on the first animated dismiss so the panel's hide animation is not started twice; it is
     * never cleared.
     */
    private var dismissing = false

    private val dragImageView:ImageView by lazy {
        contentView.findViewById<ImageView>(R.id.img_drag)
    }
    private val actionUninstall:View by lazy {
        contentView.findViewById<View>(R.id.action_uninstall_root)
    }
    private val actionShortcut:View by lazy {
        contentView.findViewById<View>(R.id.action_shortcut_root)
    }
    private val actionRoot:View by lazy {
        contentView.findViewById<View>(R.id.action_root)
    }

    /**
     * Matches the 1.1 scale that pulseDragView applies to the copy.
     */
    private var scaledHeight: Float = 0.0f

    init {
        // Lets the popup window extend past the screen edges.
        isClippingEnabled = false

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop_window_drag,null)
        dragImageView.setImageDrawable(cellDrawable)
        // itemView.tag must be an AppGridHolder, or the cast throws.
        val holder = itemView.tag as AppGridHolder

        actionShortcut.setOnClickListener {
            AppManager.getInstance().requestShortcut(holder)
            dismiss()
        }
        scaledHeight = itemView.height * 1.1f

        actionUninstall.setOnClickListener {
            AppManager.getInstance().requestUninstall(holder.appInfo)
            dismiss()
        }

        // A cancelled shake leaves the cell mid-bob, so it is put back at rest.
        setOnDismissListener {
            shakeAnimator?.cancel()
            itemView.translationY = 0f
        }
        // A tap on the backdrop closes the popup only while the action panel is showing.
        contentView.setOnClickListener {
            if(isActionVisible()){
                dismiss()
            }
        }
    }

    fun dragTo(event: MotionEvent) {
        // Example: viewLeft 100, touchDownX 150 and rawX 180 give translationX 130, so the copy
        // moves 30 px with the finger.
        dragImageView.translationX = viewLeft + event.rawX - touchDownX
        dragImageView.translationY = viewTop + event.rawY - touchDownY
    }

    fun getBounds():Rect{
        val viewRect = Rect()
        dragImageView.getGlobalVisibleRect(viewRect)
        return viewRect
    }

    /**
     * Returns true when the panel is hidden. When the panel is visible, it starts the shake and
     * returns false.
     */
    fun hideOrShake():Boolean{
        return isActionVisible().also {
           if(it){ startShake()}
        }.not()
    }

    fun startShake() {
        val shakeAmount = DimensionUtils.dpToPx(context, 6.0f)
        // Keyframes 0, -6dp, 0, +6dp, 0 over 800 ms, repeating until cancelled. When the shake
        // starts after its 100 ms delay, the floating copy is hidden so only the shaking cell
        // shows.
        shakeAnimator = ObjectAnimator.ofFloat(itemView, "translationY", 0f, -shakeAmount.toFloat(), 0f, shakeAmount.toFloat(), 0f).apply {
            interpolator = LinearInterpolator()
            duration = 800
            repeatCount = ObjectAnimator.INFINITE
            startDelay = 100
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    dragImageView.visibility = View.INVISIBLE
                }
            })
            start()
        }
    }

    fun showAt(dragView:View, touchX :Float, touchY:Float){
        // The popup fills the screen from 0,0, so the copy's translation acts as its position.
        showAtLocation(dragView, Gravity.NO_GRAVITY, 0,0)
        val viewRect = Rect()
        dragView.getGlobalVisibleRect(viewRect)
        touchDownX = touchX
        touchDownY = touchY
        viewLeft = viewRect.left.toFloat()
        // The global top is shifted up by the status bar height to place the copy over the source
        // view.
        viewTop = (viewRect.top - DimensionUtils.getStatusBarHeight(true)).toFloat()
        dragImageView.translationX = viewLeft
        dragImageView.translationY = viewTop

        dragImageView.visibility = View.VISIBLE

        pulseDragView()
        positionActions(dragView)
    }

    fun positionActions(dragView: View) {

        // Throws unless dragView.tag is an AppGridHolder.
        val dragViewHolder = dragView.tag as AppGridHolder
        val dragIcon = dragViewHolder.iconView
        val dragIconRect = Rect()
        dragIcon.getGlobalVisibleRect(dragIconRect)
        // Rough first placement at the icon's corner; the layout pass below sets the final
        // position.
        actionRoot.translationX = dragIconRect.left.toFloat()
        actionRoot.translationY = dragIconRect.top.toFloat()

        // The panel's width and height are known only after layout, so placement waits for the
        // next global layout.
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                // Removed at once so the placement runs a single time.
                contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val actionsOffset = DimensionUtils.dpToPx(context, 20.0f)
                val actionsMargin = DimensionUtils.dpToPx(context, 8.0f)
                val centerY = dragIconRect.centerY()
                val screenHeight = contentView.height
                // Icons in the upper half get the panel 20dp below them; others get it 8dp above.
                // Example: height 2000 and centerY 600 puts the panel below.
                if (centerY < screenHeight / 2) {
                    actionRoot.translationY = (actionsOffset + dragIconRect.bottom).toFloat()
                } else {
                    actionRoot.translationY = (dragIconRect.top - actionRoot.height - actionsMargin).toFloat()
                }
                val centerX: Int = dragIconRect.centerX()
                val screenWidth: Int = contentView.width
                // Example: width 1080 gives a threshold of 600. centerX 500 aligns the panel's
                // left with the icon; 700 aligns its right edge with the icon's right.
                if (centerX.toDouble() < screenWidth.toDouble() / 1.8) {
                    actionRoot.translationX = dragIconRect.left.toFloat()
                } else {
                    actionRoot.translationX = (dragIconRect.right - actionRoot.width).toFloat()
                }
                actionRoot.visibility = View.VISIBLE
                showActions()
            }
        })
    }

    fun showActions() {
        val scaleX = ObjectAnimator.ofFloat(actionRoot, "scaleX", 0.0f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(actionRoot, "scaleY", 0.0f, 1.0f)
        val alpha = ObjectAnimator.ofFloat(actionRoot, "alpha", 0.0f, 1.0f)
        val set = AnimatorSet()
        set.duration = 300L
        set.play(scaleX).with(scaleY).with(alpha)
        set.start()
    }

    /**
     * Shrinks and fades the panel, then hides it. When dismiss is true, it closes the popup
     * through PopupWindow.dismiss directly, skipping this class's override.
     */
    fun hideActions(dismiss: Boolean) {
        val scaleX = ObjectAnimator.ofFloat(actionRoot, "scaleX", 1.0f, 0.0f)
        val scaleY = ObjectAnimator.ofFloat(actionRoot, "scaleY", 1.0f, 0.0f)
        val alpha = ObjectAnimator.ofFloat(actionRoot, "alpha", 1.0f, 0.0f)
        val set = AnimatorSet()
        set.duration = 300L
        set.play(scaleX).with(scaleY).with(alpha)
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                actionRoot.visibility = View.INVISIBLE
                if (dismiss) {
                    super@DragPopup.dismiss()
                }
            }
        })
        set.start()
    }

    fun isActionVisible():Boolean{
        return actionRoot.visibility == View.VISIBLE
    }

    /**
     * The first call while the panel is visible starts the hide, and that closes the popup only if
     * animated is true. A later animated call during the hide closes the popup at once.
     */
    fun dismissAnimated(animated: Boolean) {
        if (actionRoot.visibility == View.VISIBLE && !dismissing) {
            dismissing = true
            hideActions(animated)
        } else if (animated && dismissing) {
            super.dismiss()
        }
    }

    fun getScaledHeight():Float = scaledHeight

    /**
     * An empty target shrinks the copy away. Otherwise the copy slides so its centre meets the
     * target's centre.
     */
    fun returnTo(dropTarget: Rect, animationListener: Animator.AnimatorListener) {
        if (dropTarget.isEmpty) {
            animateDragAway(animationListener)
            return
        }
        val origViewRect = Rect()
        // The hit rect includes the current translation. Adding the status bar height moves it
        // into the same screen space as dropTarget.
        dragImageView.getHitRect(origViewRect)
        origViewRect.offset(0, DimensionUtils.getStatusBarHeight(true))
        // Example: target centre (300, 900) and copy centre (250, 820) add 50 and 80 to the
        // current translation.
        val xOffset = (dropTarget.centerX() - origViewRect.centerX()).toFloat()
        val yOffset = (dropTarget.centerY() - origViewRect.centerY()).toFloat()
        animateDragBack(dragImageView.translationX, dragImageView.translationX + xOffset, dragImageView.translationY,
            dragImageView.translationY + yOffset, animationListener)
    }

    private fun pulseDragView() {
        // Skips the animation when no content view is set.
        contentView ?: return
        val scaleX = ObjectAnimator.ofFloat(dragImageView, "scaleX", 1.0f, 1.1f)
        val scaleY = ObjectAnimator.ofFloat(dragImageView, "scaleY", 1.0f, 1.1f)
        val set = AnimatorSet()
        set.duration = 300L
        set.play(scaleX).with(scaleY)
        set.start()
    }

    private fun animateDragBack(startX: Float, endX: Float, startY: Float, endY: Float, animationListener: Animator.AnimatorListener) {
        contentView ?: return
        val set = AnimatorSet()
        set.duration = 300L
        // Scaling back from 1.1 undoes pulseDragView while the copy moves. The caller's listener
        // sees the end.
        set.play(ObjectAnimator.ofFloat(dragImageView, "scaleX", 1.1f, 1.0f)).with(ObjectAnimator.ofFloat(dragImageView, "scaleY", 1.1f, 1.0f)).with(ObjectAnimator.ofFloat(dragImageView, "translationX", startX, endX)).with(ObjectAnimator.ofFloat(dragImageView, "translationY", startY, endY))
        set.addListener(animationListener)
        set.start()
    }

    /**
     * With the panel visible, closing goes through the animated hide; otherwise the popup closes
     * at once.
     */
    override fun dismiss() {
        if(isActionVisible()){
            dismissAnimated(true)
        }else{
            super.dismiss()
        }
    }

    private fun animateDragAway(animationListener: Animator.AnimatorListener) {
        contentView ?: return
        val set = AnimatorSet()
        set.duration = 300L
        // Starts from 1.1 because the copy was enlarged by pulseDragView.
        set.play(ObjectAnimator.ofFloat(dragImageView, "scaleX", 1.1f, 0.0f)).with(ObjectAnimator.ofFloat(dragImageView, "scaleY", 1.1f, 0.0f)).with(ObjectAnimator.ofFloat(dragImageView, "alpha", 1.0f, 0.0f))
        set.addListener(animationListener)
        set.start()
    }

}
