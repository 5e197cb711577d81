/*
 * A LinearLayout that measures normally and then forces its height to equal its measured width, so
 * it is always square with the side set by the width.
 */
package com.mobile.safespace.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class SquareLinearLayout : LinearLayout {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Children keep the sizes super gave them under the original height spec; a width of 240
        // with a height spec of 100 still yields 240 by 240.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
