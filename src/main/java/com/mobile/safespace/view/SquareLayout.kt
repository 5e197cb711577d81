/*
 * A FrameLayout that measures normally and then forces its height to equal its measured width, so
 * it is always square with the side set by the width.
 */
package com.mobile.safespace.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SquareLayout : FrameLayout {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Children were measured by super against the original height spec and are not measured
        // again; a width of 300 with a height spec of 500 gives 300 by 300.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
