/*
 * Draws solid dividers between RecyclerView grid items and reserves room for them. getItemOffsets
 * leaves a gap of spacing pixels based on each item's row and column. onDraw paints rectangles in
 * those gaps: a strip under every child, a strip to the right of every child, and a top strip over
 * first-row children. Row and column checks use the span count from a GridLayoutManager or
 * StaggeredGridLayoutManager; with any other layout manager the span count is -1 and every item
 * gets the default offsets.
 */
package com.mobile.safespace.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

class GridDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Gap width in pixels; the one-argument constructor keeps 1 and a default Paint.
     */
    private var spacing = 1
    private var paint = Paint()// divider color

    constructor(context: Context, spacing: Int, color: Int) : this(context) {
        this.spacing = spacing
        this.paint = Paint()
        this.paint.color = color
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // drawn horizontal divider
        drawHorizontalDividers(c, parent)

        // drawn vertical divider
        drawVerticalDividers(c, parent)
    }

    private fun getSpanCount(parent: RecyclerView): Int {
        var spanCount = -1

        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            spanCount = layoutManager.spanCount
        } else if (layoutManager is StaggeredGridLayoutManager) {
            spanCount = layoutManager.spanCount
        }

        return spanCount
    }

    /**
     * drawn horizontal divider
     */
    fun drawHorizontalDividers(canvas: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount

        val spanCount = getSpanCount(parent)

        for (i in 0..childCount - 1) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams

            //left X
            val left = child.left - params.leftMargin

            //right X
            val right = child.right + params.rightMargin + spacing

            //bottom Y
            val top = child.bottom + params.bottomMargin

            val bottom = top + spacing

            // The strip runs down from the child's bottom margin by spacing, and its right end is
            // pushed out by spacing so it also fills the corner where it meets the vertical strip
            // drawn by drawVerticalDividers.
            canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)

            // if isFirstRow,this row need drawn top
            if (isFirstRow(parent, parent.getChildAdapterPosition(child), spanCount)) {
                // Only GridLayoutManager rows count as first rows; this strip fills the top gap
                // that getItemOffsets leaves above them, from y 0 to spacing.
                canvas.drawRect(left.toFloat(), 0f, right.toFloat(), spacing.toFloat(), paint)
            }
        }
    }

    /**
     * drawn vertical divider
     */
    fun drawVerticalDividers(canvas: Canvas, parent: RecyclerView) {

        val childCount = parent.childCount

        for (i in 0..childCount - 1) {

            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams

            val top = child.top - params.topMargin

            val bottom = child.bottom + params.bottomMargin

            //left X
            val left = child.right + params.rightMargin

            //right X
            val right = left + spacing

            // The strip starts at the child's right margin, is spacing wide, and covers the
            // child's height including its margins.
            canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
        }
    }

    /**
     * is first row
     */
    private fun isFirstRow(parent: RecyclerView, pos: Int, spanCount: Int): Boolean {
        val manager = parent.layoutManager
        return if (manager is GridLayoutManager) {
            // Positions 0 to spanCount-1 form the first row, e.g. 0, 1 and 2 when spanCount is 3.
            pos < spanCount
        } else false
    }

    /**
     * is last column
     */
    private fun isLastColumn(parent: RecyclerView, pos: Int, spanCount: Int, childCount: Int): Boolean {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            return (pos + 1) % spanCount == 0
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager.orientation
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return (pos + 1) % spanCount == 0
            } else {
                // For a horizontal staggered grid, positions from the last whole multiple of
                // spanCount onward count, e.g. 7 items with spanCount 3 gives pos >= 6.
                return pos >= childCount - childCount % spanCount
            }
        }
        return false
    }

    /**
     * is last row
     */
    private fun isLastRow(parent: RecyclerView, pos: Int, spanCount: Int, childCount: Int): Boolean {
        var childCount = childCount
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            // Rounds the count down to a whole number of rows; with 7 items and spanCount 3 that
            // gives 6, so only position 6 counts as the last row.
            childCount -= childCount % spanCount
            return pos >= childCount
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager.orientation
            // If StaggeredGridLayoutManager is vertical,Whether it is the last row
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount -= childCount % spanCount
                return pos >= childCount
            } else {
                // If StaggeredGridLayoutManager is horizontal,Whether is last column
                return (pos + 1) % spanCount == 0
            }
        }
        return false
    }

    /**
     * Checks run in order, so a first-row item that also ends a row still gets the first-row
     * offsets. Only the first row gets a top gap, and the right gap is dropped only for a
     * last-column item outside the first and last rows.
     */
    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        val spanCount = getSpanCount(parent)
        val childCount = parent.adapter.itemCount

        if (isFirstRow(parent, itemPosition, spanCount)) {
            outRect.set(0, spacing, spacing, spacing)
        } else if (isLastRow(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, spacing, spacing)
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, 0, spacing)
        } else {
            outRect.set(0, 0, spacing, spacing)
        }
    }
}
