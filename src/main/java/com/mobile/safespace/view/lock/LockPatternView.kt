/*
 * Draws a 3x3 grid of dots and turns a finger's path over them into an ordered list of cells,
 * telling one OnPatternListener about the start, each addition, the clearing and the finished
 * pattern. onTouchEvent sends each touch point through cellAt to addCell, which grows the shared
 * pattern list. onDraw reads the same list, plus the last touch point, to paint the dots and the
 * line joining them. The caller sets displayMode to Wrong to show a rejected pattern in red and
 * calls clearPattern to reset; a new press also clears the pattern.
 */
package com.mobile.safespace.view.lock

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The 3x3 gesture pad: a press on a dot starts a pattern, moving over dots adds each one once (and
 * a dot passed over between two added ones), lifting reports the cells in order.
 */
class LockPatternView : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    data class Cell(val row: Int, val column: Int)

    enum class DisplayMode { Correct, Wrong }

    interface OnPatternListener {
        fun onPatternStart()
        fun onPatternCleared()
        fun onPatternCellAdded(pattern: List<Cell>)
        fun onPatternDetected(pattern: List<Cell>)
    }

    companion object {
        /** Row-major cell numbers, e.g. the top row then the centre gives "0124". */
        fun patternToString(pattern: List<Cell>): String {
            return pattern.joinToString("") { (it.row * 3 + it.column).toString() }
        }
    }

    private val pattern = ArrayList<Cell>()
    private var listener: OnPatternListener? = null
    private var inProgress = false
    private var touchX = 0f
    private var touchY = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Setting it redraws at once; a new press or clearPattern sets it back to Correct.
     */
    var displayMode = DisplayMode.Correct
        set(value) {
            field = value
            invalidate()
        }

    fun setOnPatternListener(listener: OnPatternListener) {
        this.listener = listener
    }

    fun clearPattern() {
        pattern.clear()
        displayMode = DisplayMode.Correct
        listener?.onPatternCleared()
    }

    /**
     * The padded area is shared evenly by the three columns and the three rows: a 300 px wide view
     * with no padding gives 100 px columns whose dots centre at 50, 150 and 250.
     */
    private val cellWidth get() = (width - paddingLeft - paddingRight) / 3f
    private val cellHeight get() = (height - paddingTop - paddingBottom) / 3f
    private fun centerX(column: Int) = paddingLeft + cellWidth * (column + 0.5f)
    private fun centerY(row: Int) = paddingTop + cellHeight * (row + 0.5f)

    /** The cell whose dot area (the inner part of its square) holds the point. */
    private fun cellAt(x: Float, y: Float): Cell? {
        // In a 300 by 300 view, the point (160, 40) lands in column 1, row 0, 14 px from that
        // dot's centre (150, 50) and inside the 35 px hit radius; (110, 10) is in the same square
        // but 57 px off, so it hits nothing. toInt truncates toward zero, so a point just left of
        // the pad maps to column 0, but it is then too far from the dot.
        val column = ((x - paddingLeft) / cellWidth).toInt()
        val row = ((y - paddingTop) / cellHeight).toInt()
        if (row !in 0..2 || column !in 0..2) return null
        val hitRadius = Math.min(cellWidth, cellHeight) * 0.35f
        return if (Math.hypot((x - centerX(column)).toDouble(), (y - centerY(row)).toDouble()) <= hitRadius) Cell(row, column) else null
    }

    private fun addCell(cell: Cell) {
        // A cell already in the pattern is never added twice, so crossing a dot again changes
        // nothing.
        if (pattern.contains(cell)) return
        pattern.lastOrNull()?.let { last ->
            val dRow = cell.row - last.row
            val dColumn = cell.column - last.column
            // The middle dot of a straight line (a row, a column or a diagonal) joins too.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                // From (0,0) to (2,2) both steps are 2, giving the middle (1,1); from (0,0) to
                // (2,1) the column step is odd, so nothing is added between them.
                val middle = Cell(last.row + dRow / 2, last.column + dColumn / 2)
                if (!pattern.contains(middle)) pattern.add(middle)
            }
        }
        pattern.add(cell)
        // The listener gets a copy, so later touches don't change the list it holds.
        listener?.onPatternCellAdded(ArrayList(pattern))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        touchX = event.x
        touchY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pattern.clear()
                displayMode = DisplayMode.Correct
                val cell = cellAt(event.x, event.y)
                // A press off the dots starts nothing; the pattern then begins in handleMove when
                // the finger first reaches a dot.
                inProgress = cell != null
                if (cell != null) {
                    listener?.onPatternStart()
                    addCell(cell)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // The batched historical points are checked too, so a fast swipe that skips over a
                // dot between two events still adds it.
                for (i in 0 until event.historySize) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                handleMove(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                // Lifting with no cell chosen reports nothing.
                if (pattern.isNotEmpty()) {
                    inProgress = false
                    listener?.onPatternDetected(ArrayList(pattern))
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                inProgress = false
                clearPattern()
            }
        }
        invalidate()
        return true
    }

    private fun handleMove(x: Float, y: Float) {
        val cell = cellAt(x, y) ?: return
        if (!inProgress) {
            inProgress = true
            listener?.onPatternStart()
        }
        addCell(cell)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val chosenColor = if (displayMode == DisplayMode.Wrong) Color.RED else Color.rgb(0x21, 0x96, 0xF3)
        val radius = Math.min(cellWidth, cellHeight) * 0.12f
        for (row in 0..2) {
            for (column in 0..2) {
                paint.style = Paint.Style.FILL
                paint.color = if (pattern.contains(Cell(row, column))) chosenColor else Color.GRAY
                canvas.drawCircle(centerX(column), centerY(row), radius, paint)
            }
        }
        if (pattern.isEmpty()) return
        val path = Path()
        pattern.forEachIndexed { index, cell ->
            if (index == 0) path.moveTo(centerX(cell.column), centerY(cell.row))
            else path.lineTo(centerX(cell.column), centerY(cell.row))
        }
        // While a pattern is in progress, the line runs on from the last dot to the finger.
        if (inProgress) path.lineTo(touchX, touchY)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = radius / 2
        paint.color = chosenColor
        canvas.drawPath(path, paint)
    }
}
