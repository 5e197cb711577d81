/*
 * Slides the whole panel with translationY between open (0) and closed (all but minOffset pixels
 * below its top). Children keep taps until a vertical drag passes the touch slop, and then the
 * panel takes the gesture.
 */
package com.mobile.safespace.view.scrolllayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * A panel docked at the bottom of its parent: dragged up it opens to its full height, dragged
 * down it closes to the strip that setMinOffset gives.
 */
class ScrollLayout : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var minOffset = 0
    private var downY = 0f
    private var downTranslation = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    var isOpen = false
        private set

    /** The height shown while closed. */
    fun setMinOffset(minOffset: Int) {
        this.minOffset = minOffset
        if (!isOpen) translationY = closedTranslation()
    }

    /**
     * With a height of 800 and a minOffset of 120, the panel moves down 680 px, leaving 120 px in
     * view; a minOffset larger than the height gives 0.
     */
    private fun closedTranslation() = Math.max(0, height - minOffset).toFloat()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The closed position depends on the height, so it is set again whenever the size changes.
        translationY = if (isOpen) 0f else closedTranslation()
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // rawY is used because the panel moves under the finger, so a coordinate local to
                // the panel would shift as it is dragged.
                downY = event.rawY
                downTranslation = translationY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> dragging = Math.abs(event.rawY - downY) > touchSlop
        }
        // The panel takes the events only past the slop, which leaves taps and short movements to
        // the children.
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.rawY
                downTranslation = translationY
            }
            MotionEvent.ACTION_MOVE -> {
                translationY = Math.min(closedTranslation(), Math.max(0f, downTranslation + event.rawY - downY))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Settles on the nearer end.
                isOpen = translationY < closedTranslation() / 2
                animate().translationY(if (isOpen) 0f else closedTranslation()).setDuration(200).start()
                dragging = false
            }
        }
        return true
    }
}
