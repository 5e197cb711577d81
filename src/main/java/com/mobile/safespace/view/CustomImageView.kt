/*
 * An image view that tints itself while pressed and also draws its drawable into an offscreen
 * bitmap the size of the view, then copies that bitmap over the normal drawing. onDraw calls
 * prepareBuffers to create the bitmap and its canvas, onSizeChanged marks them for rebuilding, and
 * setPercent stores a value and triggers a redraw.
 */
package com.mobile.safespace.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.mobile.safespace.App
import com.mobile.safespace.utils.DimensionUtils
import kotlin.math.max
import kotlin.math.sqrt

class CustomImageView : ImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var percent = 100

    private val pressedColor = 0x66000000

    val FLAG_RECT_HEIGHT: Int = DimensionUtils.dpToPx(App.instance.applicationContext, 16f)
    private var boundsDirty: Boolean = true
    private lateinit var clipRect: RectF
    private lateinit var mTempBitmap: Bitmap
    private lateinit var mTempCanvas: Canvas

    override fun setPressed(pressed: Boolean) {
        // The filter is changed only when the pressed state actually flips.
        if (isPressed != pressed) {
            if (pressed) {
                setColorFilter(pressedColor)
            } else {
                clearColorFilter()
            }
        }
        super.setPressed(pressed)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (drawable != null) {
            prepareBuffers()
            canvas.save()
            mTempCanvas.save()
            // The same matrix ImageView uses for its own drawing is applied, so the buffered copy
            // lands in the same place.
            if (imageMatrix != null) {
                mTempCanvas.concat(imageMatrix)
            }
            // The bitmap is reused across frames, so without clearing it the pixels from earlier
            // draws would remain.
            mTempBitmap.eraseColor(Color.TRANSPARENT)
            drawable.draw(mTempCanvas)
            canvas.drawBitmap(mTempBitmap, 0f, 0f, null)
            mTempCanvas.restore()
            canvas.restore()
        }
    }

    private fun prepareBuffers() {
        // The lateinit buffers are first assigned here, so onDraw must call this before it touches
        // them.
        if (boundsDirty && drawable != null) {
            val bounds = drawable.bounds
            val diameter = max(bounds.width(), bounds.height())
            // For bounds of 100 by 80, diameter is 100 and delta is about 41.42, giving a
            // rectangle from -41.42 to 141.42 on each axis.
            val delta = sqrt(2.0).toFloat() * diameter - diameter
            clipRect = RectF(-delta, -delta, diameter+delta, diameter+delta)
            // The bitmap matches the view's width and height, not the drawable's bounds.
            mTempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            mTempCanvas = Canvas(mTempBitmap)
            boundsDirty = true
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Buffers are marked for rebuilding only when a dimension really changed.
        if (w != oldw || h != oldh) {
            boundsDirty = true
        }
    }

    fun setPercent(percent: Int) {
        this.percent = percent
        invalidate()
    }
}
