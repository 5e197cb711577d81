/*
 * Drag-to-reorder for a grid whose adapter implements ItemMoveAdapter. startDrag snapshots a cell
 * into a floating DragPopup, dims the real cell and enters edit mode. Each later move either drags
 * the popup, auto-scrolls near an edge, or looks for an overlapping cell; hovering over the same
 * cell for 200 ms swaps the two through the adapter, and a pre-draw listener then slides the
 * shifted cells into their new slots. dragItemId lives in the companion, so it is shared by every
 * instance, while the moving and animating flags disable the view until their animations end. On
 * release the popup animates back to the cell and edit mode ends.
 */
package com.mobile.safespace.view.gridview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.GridView
import com.mobile.safespace.R
import java.util.LinkedList
import java.util.Locale

class DragGridView : GridView {

    companion object DragConfig {
        var scrollStepDp: Int = 8
        private var invalidPointerId: Int = -1
        /**
         * Holds -1 when nothing is being dragged; endDrag resets it and the scroll handlers and
         * CheckRunnable compare against that value.
         */
        var dragItemId: Long = invalidPointerId.toLong()

        private var animationDuration = 300
        /**
         * True below API 21; PendingMove uses it to choose whether the dragged cell's view is
         * looked up before or after the next layout pass.
         */
        val isLegacyPlatform: Boolean
            get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    var isEditMode = false

    /**
     * Read from the adapter, so the adapter must implement ItemMoveAdapter; the Kotlin `as` cast
     * in adapterInterface throws ClassCastException otherwise.
     */
    private val columnCount: Int
        get() = adapterInterface.columnCount

    private val adapterInterface: ItemMoveAdapter
        get() = adapter as ItemMoveAdapter

    /**
     * offsetX and offsetY only accumulate per-swap touch deltas in PreDrawMove.
     */
    private var offsetX = 0
    private var offsetY = 0
    private var dragPosition = 0
    /**
     * View-local touch coordinates; after each swap downX/downY are set to the current move point,
     * so findTarget's deltas measure motion since the last swap, not since the finger went down.
     */
    private var moveY = -1
    private var downY = -1
    private var moveX = -1
    private var downX = -1
    private var firstVisibleOffset = 0
    /**
     * Raw screen coordinates from the last ACTION_DOWN; beginDrag uses them to place the popup, so
     * startDrag must follow a down event seen by onTouchEvent.
     */
    private var touchRawX = 0f
    private var touchRawY = 0f
    private var dragPopup: DragPopup? = null
    /**
     * The on-screen cell currently standing for the dragged item; it is dimmed during the drag and
     * replaced by PreDrawMove after each swap.
     */
    var mMobileView: View? = null

    private var autoScrolling: Boolean = false
    private var autoScrollStep: Int = 0

    /**
     * Ids of visible, draggable cells other than the dragged one; these are the only candidates
     * findTarget tests.
     */
    private val visibleItemIds = ArrayList<Long>()
    private var activePointerId = invalidPointerId

    /**
     * While either flag is true, updateEnabled keeps the view disabled.
     */
    private var moveAnimating = false
    private var scrollAnimating = false

    /**
     * Keys are child indexes, not adapter positions; only childCount entries are filled even
     * though the capacity is the adapter count.
     */
    val childVisibleRect: SparseArray<Rect>
        get() {
            val sparseArray = SparseArray<Rect>(count)
            for (i in 0 until childCount) {
                val rect = Rect()
                getChildAt(i).getGlobalVisibleRect(rect)
                sparseArray.put(i, rect)
            }
            return sparseArray
        }

    private var userScrollListener: OnScrollListener? = null

    private var dropListener: OnDropListener? = null

    private var dragListener: OnDragListener? = null

    private var editModeListener: OnEditModeChangeListener? = null

    /**
     * Keeps the caller's listener aside instead of replacing scrollForwarder, which init installs
     * and which relays every callback after its own drag checks.
     */
    override fun setOnScrollListener(l: OnScrollListener) {
        userScrollListener = l
    }

    fun setOnDropListener(dropListener: OnDropListener) {
        this.dropListener = dropListener
    }

    fun setOnDragListener(dragListener: OnDragListener) {
        this.dragListener = dragListener
    }

    /**
     * Sets edit mode before beginDrag so the following MOVE events are routed to the drag logic;
     * disallowing intercept stops parent views from taking over the gesture.
     */
    fun startDrag(position: Int, view: View) {
        isEditMode = true
        requestDisallowInterceptTouchEvent(true)
        beginDrag(position, view)
        editModeListener?.onEditModeChanged(true)
    }

    fun setOnEditModeChangeListener(listener: OnEditModeChangeListener) {
        editModeListener = listener
    }

    private var itemClickListener: OnItemClickListener? = null
    private val itemClickForwarder = ItemClickForwarder()
    private val scrollForwarder = ScrollForwarder()
    /**
     * checkRunnable holds at most one pending swap. tempRect is reused by findTarget for each
     * candidate and is overwritten by Rect.intersect, which is why the best match is copied out of
     * it.
     */
    var checkRunnable = CheckRunnable();
    var tempRect = Rect();

    /**
     * The forwarder is registered with GridView, and it calls whatever listener is stored here at
     * click time.
     */
    override fun setOnItemClickListener(l: OnItemClickListener?) {
        itemClickListener = l
        super.setOnItemClickListener(itemClickForwarder)
    }


    /**
     * Registers scrollForwarder through super so the override above does not store it as the user
     * listener. The step converts dp to pixels with rounding: 8 dp at density 2.0 gives 8 × 2 +
     * 0.5 = 16.5, truncated to 16 px; at 1.5 it gives 12.5, so 12 px.
     */
    fun init(context: Context) {
        super.setOnScrollListener(scrollForwarder)

        val res = context.resources
        val metrics = res.displayMetrics
        val smallestDip = scrollStepDp.toFloat()
        autoScrollStep = (smallestDip * metrics.density + 0.5f).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The drag listener is told before the adapter changes its data.
     */
    private fun onReorder(from: Int, to: Int) {
        dragListener?.onItemMoved(from, to)
        adapterInterface.moveItem(from, to)
    }

    /**
     * The drawable's bounds are the cell's frame in this grid's coordinates, and the same rect is
     * kept in the bounds field.
     */
    private fun createDragDrawable(view: View): BitmapDrawable {
        val width = view.width
        val height = view.height
        val top = view.top
        val left = view.left
        val canvasBitmap = captureViewBitmap(view)
        val elevatedDrawable = BitmapDrawable(resources, canvasBitmap)
        val elevatedBounds = Rect(left, top, left + width, top + height)
        bounds = elevatedBounds
        elevatedDrawable.bounds = elevatedBounds
        return elevatedDrawable
    }

    private var bounds: Rect? = null

    /**
     * Pressed state is cleared before drawing so the snapshot does not show the touch highlight;
     * the view stays unpressed afterwards.
     */
    private fun captureViewBitmap(view: View): Bitmap {
        val canvasBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(canvasBitmap)
        view.isPressed = false
        view.draw(canvas)
        return canvasBitmap
    }

    /**
     * If the dragged item is off-screen, referencePosition is -1 and no position is excluded;
     * otherwise its own position is skipped. Cells the adapter reports as not draggable are never
     * candidates.
     */
    private fun collectVisibleIds(selectedItemId: Long) {
        visibleItemIds.clear()
        val referencePosition = getPositionForItemId(selectedItemId)
        for (position in firstVisiblePosition..lastVisiblePosition) {
            if (referencePosition != position && adapterInterface.canDrag(position)) {
                visibleItemIds.add(getItemIdAt(position))
            }
        }
    }

    /**
     * Gives -1 when no visible child is bound to the id.
     */
    fun getPositionForItemId(itemId: Long): Int {
        val view = findViewForItemId(itemId)
        return view?.let { getPositionForView(it) } ?: -1
    }

    /**
     * Maps each child index to its adapter position by adding firstVisiblePosition, so only
     * on-screen items can be found; positions at or past the adapter count are skipped.
     */
    fun findViewForItemId(itemId: Long): View? {
        val firstVisiblePosition = getFirstVisiblePosition()
        val adapter = getAdapter()
        val count = getChildCount()
        for (offset in 0 until count) {
            val obj = getChildAt(offset)
            val position = firstVisiblePosition + offset
            if (position < adapter.count && adapter.getItemId(position) == itemId) {
                return obj
            }
        }
        return null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The action is masked so pointer-down and pointer-up events for extra fingers reach the
        // POINTER_UP branch.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x.toInt()
                downY = event.y.toInt()
                touchRawX = event.rawX
                touchRawY = event.rawY
                activePointerId = event.getPointerId(0)
            }
            // In edit mode finishDrag only starts the popup's return animation and leaves
            // isEditMode true, so onDrop still runs for a drag that was in progress.
            MotionEvent.ACTION_UP -> {
                finishDrag()
                if (isEditMode) {
                    dropListener?.onDrop()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // With no tracked pointer, for example after a release, moves get the default
                // GridView handling.
                if (activePointerId == invalidPointerId) {
                    return super.onTouchEvent(event)
                }
                val pointerIndex = event.findPointerIndex(activePointerId)
                moveY = event.getY(pointerIndex).toInt()
                moveX = event.getX(pointerIndex).toInt()
                if (isEditMode) {
                    if (dragPopup != null && dragPopup!!.isShowing) {
                        dragPopup!!.dragTo(event)
                    }
                    // Auto-scrolling takes priority; the swap search runs only on moves that did
                    // not scroll.
                    autoScrolling = autoScroll()
                    if (!autoScrolling) {
                        updateDrag()
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                cancelDrag()
                if (isEditMode) {
                    dropListener?.onDrop()
                }
            }
            // Extracts the index of the lifted finger from the action bits; the drag ends only if
            // that finger is the one being tracked.
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = (event.action and MotionEvent.ACTION_POINTER_INDEX_MASK) shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = event.getPointerId(pointerIndex)
                if (pointerId == activePointerId) {
                    finishDrag()
                }
            }
        }
        // In edit mode every event is consumed, so GridView scrolling and clicks are suppressed
        // during a drag.
        return if (isEditMode) true else super.onTouchEvent(event)
    }

    /**
     * Order matters: the snapshot is taken before the cell is dimmed, and the dimming is posted
     * 100 ms later so the popup is already showing when the real cell fades.
     */
    private fun beginDrag(position: Int, view: View) {
        offsetY = 0
        offsetX = 0

        dragItemId = adapter.getItemId(position)
        dragPosition = position

        val elevatedDrawable = createDragDrawable(view)
        dragPopup = DragPopup(context, elevatedDrawable, view)
        dragPopup!!.showAt(view, touchRawX, touchRawY)

        postDelayed(DimViewRunnable(view), 100)

        mMobileView = view

        collectVisibleIds(dragItemId)

        dragListener?.onDragStarted(position)
    }

    /**
     * Clearing the pointer id first makes later MOVE events fall through to GridView. The popup
     * returns to the dragged cell's current global rect, which stays empty if the cell has
     * scrolled off-screen; the view is disabled for the animation and, at its end, hideOrShake's
     * result decides in endDrag whether the popup is dismissed.
     */
    private fun finishDrag() {
        activePointerId = invalidPointerId
        if (isEditMode) {
            val dragView = findViewForItemId(dragItemId)

            if (dragPopup != null && dragPopup!!.isShowing) {
                val animationEndBounds = Rect()
                dragView?.getGlobalVisibleRect(animationEndBounds)
                dragPopup!!.returnTo(animationEndBounds,
                        object : android.animation.AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: android.animation.Animator) {
                                moveAnimating = false
                                updateEnabled()
                                endDrag(dragPopup!!.hideOrShake())
                            }

                            override fun onAnimationStart(animation: android.animation.Animator) {
                                moveAnimating = true
                                updateEnabled()
                            }
                        })
            }
        } else {
            cancelDrag()
        }
    }

    /**
     * Alpha is restored on both mMobileView and the view now bound to the dragged id, since those
     * need not be the same view. The popup is dismissed on a later frame through post, and only
     * when shouldReset is true.
     */
    private fun endDrag(shouldReset: Boolean) {

        val dragView = findViewForItemId(dragItemId)

        if (shouldReset) {
            post {
                if (dragPopup != null) {
                    dragPopup!!.dismiss()
                    dragPopup = null
                }
            }
        }

        mMobileView?.alpha = 1f
        dragView?.alpha = 1f

        visibleItemIds.clear()

        dragItemId = invalidPointerId.toLong()

        isEditMode = false

        editModeListener?.onEditModeChanged(false)
    }

    private fun cancelDrag() {
        activePointerId = invalidPointerId
        endDrag(true)
    }

    private fun updateEnabled() {
        isEnabled = !moveAnimating && !scrollAnimating
    }

    /**
     * Candidates are recollected before the adapter moves the item, then dragPosition follows the
     * item to its new slot. The displacement animation is deferred to PendingMove because the
     * cells are not laid out in their new order until the next layout pass.
     */
    fun swapToTarget(target: Target) {
        val from = target.rawPos
        val to = target.targetPos

        downY = moveY
        downX = moveX

        collectVisibleIds(DragConfig.dragItemId)

        onReorder(from, to)
        dragPosition = to

        val pendingMove = PendingMove(target.deltaX, target.deltaY, target.mobileView)
        pendingMove.prepareMove(from, to)
    }

    /**
     * Removing the callback first keeps a single pending swap, restarting the delay for the new
     * target.
     */
    private fun scheduleSwap(target: Target, delay: Long) {
        removeCallbacks(checkRunnable)
        checkRunnable.setTarget(target)
        postDelayed(checkRunnable, delay)
    }

    private fun cancelPendingTarget() {
        checkRunnable.setTarget(null)
        removeCallbacks(checkRunnable)
    }

    /**
     * Gives null when the finger is over no child. Among candidates whose visible rect overlaps
     * the popup, it picks the one with the largest overlap, and only if the overlap covers at
     * least 1/1.5 of the cell's width and height: for a 150 × 150 cell an overlap of 120 × 110
     * passes (both at least 100), while 120 × 90 fails. rawPos uses the dragged cell's current
     * position when it is visible, otherwise dragPosition.
     */
    fun findTarget(): Target? {
        val deltaY = moveY - downY
        val deltaX = moveX - downX
        val boxTarget = findViewForItemId(dragItemId)

        if (!hitTestChildren(moveX, moveY)) return null

        var target: Target? = null
        var bestRect = Rect()
        for (targetId in visibleItemIds) {
            val itemView = findViewForItemId(targetId) ?: continue
            itemView.getGlobalVisibleRect(tempRect)
            val bounds = dragPopup!!.getBounds()
            if (tempRect.intersect(bounds)) {
                if (bestRect.width() * bestRect.height() < tempRect.height() * tempRect.width()
                        && tempRect.height() >= itemView.height / 1.5
                        && tempRect.width() >= itemView.width / 1.5) {
                    val targetRect = tempRect
                    val rawPos = if (boxTarget == null) dragPosition else this.getPositionForView(boxTarget)
                    val mobileView = boxTarget ?: mMobileView

                    val targetPos = this.getPositionForView(itemView)
                    target = Target(targetId, itemView, mobileView!!, deltaX, deltaY, rawPos, targetPos)
                    bestRect = Rect(targetRect);
                }
            }
        }
        return target
    }

    /**
     * Hit rects are in this view's coordinates, the same space as moveX and moveY; children are
     * tested from last to first.
     */
    fun hitTestChildren(x: Int, y: Int): Boolean {
        val rect = Rect()
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            child.getHitRect(rect)
            if (rect.contains(x, y)) {
                return true
            }
        }
        return false
    }

    /**
     * A swap is scheduled only when the hovered cell differs from the pending one, so repeated
     * moves over the same cell do not restart the 200 ms timer. An invalid or non-draggable pair
     * cancels any pending swap and refreshes the candidates instead.
     */
    private fun updateDrag() {
        val target = findTarget()
        if (target != null) {
            dragPopup?.dismissAnimated(false)
            val adapter = adapterInterface

            val rawPos = target.rawPos
            val targetPos = target.targetPos
            if (targetPos == -1 || !adapter.canDrag(rawPos) || !adapter.canDrag(targetPos)) {
                cancelPendingTarget()
                collectVisibleIds(dragItemId)
                return
            }
            if (checkRunnable.getTargetId() != target.targetId) {
                scheduleSwap(target, 200)
            }
        }
    }


    private fun getItemIdAt(position: Int): Long {
        return adapter.getItemId(position)
    }

    /**
     * Taken from the default locale, not from this view's resolved layout direction.
     */
    private val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /**
     * Runs after the adapter has moved an item, when every cell between the two positions has
     * shifted by one slot. Each such cell is translated back to where it was and animated to zero.
     * In left-to-right, forward moves animate positions old to new − 1, each coming from one slot
     * to the right; a cell now in the last column came from the first column of the next row. With
     * 4 columns, a move from 1 to 6 animates 1 to 5, and position 3 starts at −3 × width, +height.
     * Backward moves animate min + 1 to max, each coming from one slot to the left or from the end
     * of the previous row. In RTL the X offsets are mirrored.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun animateReorder(oldPosition: Int, newPosition: Int) {
        val isForward = newPosition > oldPosition
        val resultSet = LinkedList<Animator>()
        val columnCount = columnCount
        if (isRtl) {
            if (isForward) {
                for (pos in Math.min(oldPosition, newPosition) until Math.max(oldPosition, newPosition)) {
                    val view = findViewForItemId(getItemIdAt(pos))
                    if (view != null) {
                        if ((pos + 1) % columnCount == 0) {
                            val width = view.width
                            val fromX = (columnCount - 1) * width
                            val height = view.height
                            resultSet.add(createMoveAnimator(view, fromX.toFloat(), 0f, height.toFloat(), 0f))
                        } else {
                            val fromX = -view.width
                            resultSet.add(createMoveAnimator(view, fromX.toFloat(), 0f, 0f, 0f))
                        }
                    }
                }
            } else {
                val startPos = Math.min(oldPosition, newPosition) + 1
                for (pos in Math.max(oldPosition, newPosition) downTo startPos) {
                    val view = findViewForItemId(getItemIdAt(pos))
                    if (view != null) {
                        // For non-negative positions this is pos % columnCount, so it picks cells
                        // now in the first column.
                        if ((pos + columnCount) % columnCount == 0) {
                            val width = view.width
                            val fromX = -(columnCount - 1) * width
                            val height = view.height
                            resultSet.add(createMoveAnimator(view, fromX.toFloat(), 0f, -height.toFloat(), 0f))
                        } else {
                            val fromX = view.width
                            resultSet.add(createMoveAnimator(view, fromX.toFloat(), 0f, 0f, 0f))
                        }
                    }
                }
            }
        } else {
            if (isForward) {
                for (pos in Math.min(oldPosition, newPosition) until Math.max(oldPosition, newPosition)) {
                    val view = findViewForItemId(getItemIdAt(pos))
                    if (view != null) {
                        if ((pos + 1) % columnCount == 0) {
                            val width = view.width
                            val fromX = -(columnCount - 1) * width
                            val height = view.height
                            resultSet.add(createMoveAnimator(view, fromX.toFloat(), 0f, height.toFloat(), 0f))
                        } else {
                            val fromX = view.width
                            resultSet.add(createMoveAnimator(view, fromX.toFloat(), 0f, 0f, 0f))
                        }
                    }
                }
            } else {
                val startPos = Math.min(oldPosition, newPosition) + 1
                for (pos in Math.max(oldPosition, newPosition) downTo startPos) {
                    val view = findViewForItemId(getItemIdAt(pos))
                    if (view != null) {
                        if ((pos + columnCount) % columnCount == 0) {
                            val width = view.width
                            val fromX = (columnCount - 1) * width
                            val height = view.height
                            resultSet.add(createMoveAnimator(view, fromX.toFloat(), 0f, -height.toFloat(), 0f))
                        } else {
                            val fromX = -view.width
                            resultSet.add(createMoveAnimator(view, fromX.toFloat(), 0f, 0f, 0f))
                        }
                    }
                }
            }
        }

        // All cell animations run together for animationDuration ms, and scrollAnimating keeps the
        // grid disabled until they finish.
        val animSet = AnimatorSet()
        animSet.playTogether(resultSet)
        animSet.setDuration(animationDuration.toLong())
        animSet.setInterpolator(AccelerateDecelerateInterpolator())

        animSet.addListener(object : android.animation.AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: android.animation.Animator) {
                scrollAnimating = true
                updateEnabled()
            }

            override fun onAnimationEnd(animation: android.animation.Animator) {
                scrollAnimating = false
                updateEnabled()
            }
        })
        animSet.start()
    }

    /**
     * Animates the view's translation properties from the given offset to the target, both axes at
     * once.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun createMoveAnimator(view: View, fromX: Float, toX: Float, fromY: Float, toY: Float): AnimatorSet {
        val animX = ObjectAnimator.ofFloat(view, "translationX", fromX, toX)
        val animY = ObjectAnimator.ofFloat(view, "translationY", fromY, toY)
        val animSet = AnimatorSet()
        animSet.playTogether(animX, animY)
        return animSet
    }


    /**
     * After the children are drawn, every cell gets a bottom divider and every cell outside the
     * last column also gets a right divider. The column test uses the child index, not the adapter
     * position.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val columnCount = columnCount
        val childCount = childCount
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.color = context.resources.getColor(R.color.color_divider_grid)

        var i = 0
        var child: View
        var f_left: Float
        var f_right: Float
        var f_top: Float
        var f_bottom: Float
        while (i < childCount) {
            child = getChildAt(i)
            f_left = (child.left).toFloat()
            f_right = (child.right).toFloat()
            f_top = (child.top).toFloat()
            f_bottom = (child.bottom).toFloat()
            if ((i + 1) % columnCount == 0) {
                canvas.drawLine(f_left, f_bottom, f_right, f_bottom, paint)
            } else {
                canvas.drawLine(f_right, f_top, f_right, f_bottom, paint)
                canvas.drawLine(f_left, f_bottom, f_right, f_bottom, paint)
            }
            i++
        }
    }

    /**
     * Returns true when it scrolled, which makes onTouchEvent skip the swap search for that move.
     * Scrolling up needs the popup's top at or above 0 and content already scrolled; scrolling
     * down needs the popup's bottom to reach the grid height plus 1.5 × the grid's window y and
     * more content below. With height 1000 and window y 100, the downward scroll starts once the
     * bottom reaches 1150. Each call scrolls by one autoScrollStep, with duration 0.
     */
    private fun autoScroll(): Boolean {
        val bounds = dragPopup!!.getBounds()
        val scrollY = computeVerticalScrollOffset()
        val viewHeight = height
        val extent = computeVerticalScrollExtent()
        val range = computeVerticalScrollRange()
        val viewTop = bounds.top
        val height = bounds.height()
        val scrollLocation = IntArray(2)
        this.getLocationInWindow(scrollLocation)
        val screenTop = scrollLocation[1]
        if (viewTop <= 0 && scrollY > 0) {
            dragPopup!!.dismissAnimated(false)
            smoothScrollBy(-autoScrollStep, 0)
            return true
        }

        if (viewTop + dragPopup!!.getScaledHeight() >= viewHeight + screenTop * 1.5 && scrollY + extent < range) {
            dragPopup!!.dismissAnimated(false)
            smoothScrollBy(autoScrollStep, 0)
            return true
        }
        return false
    }

    /**
     * Reports whether a showing popup was dismissed; the dragPopup reference is kept.
     */
    fun dismissDragPopup(): Boolean {
        if (dragPopup != null && dragPopup!!.isShowing) {
            dragPopup!!.dismiss()
            return true
        }
        return false
    }

    /**
     * Fires after the swap delay and swaps only if a fresh findTarget still points at the same
     * cell and edit mode is on; the target is cleared whether or not a swap happens, so the next
     * hover can schedule a new swap.
     */
    inner class CheckRunnable : Runnable {

        private var target: Target? = null

        fun setTarget(target: Target?) {
            this.target = target
        }

        override fun run() {
            if (target != null && isEditMode) {
                val newTarget = findTarget()
                if (newTarget != null) {
                    val itemId = newTarget.targetId
                    val targetId = target!!.targetId
                    if (itemId == targetId) {
                        swapToTarget(newTarget)
                    }
                }
            }
            target = null
        }

        /**
         * -1 means no swap is pending, which never equals a real target id in updateDrag's
         * comparison.
         */
        fun getTargetId(): Long {
            return if (target == null) invalidPointerId.toLong() else target!!.targetId
        }

    }

    /**
     * rawPos and mobileView describe the dragged item, targetPos and targetView the hovered cell,
     * and deltaX and deltaY the finger's movement since the last swap.
     */
    data class Target(val targetId: Long,
                      val targetView: View,
                      val mobileView: View,
                      val deltaX: Int,
                      val deltaY: Int,
                      val rawPos: Int,
                      val targetPos: Int)

    /**
     * Carries one swap's touch delta and the dragged cell's view until the grid next draws.
     * prepareMove registers a one-shot pre-draw listener. On legacy platforms the dragged view is
     * looked up immediately, before the relayout; otherwise that happens in onPreDraw.
     */
    private inner class PendingMove(
            private val startX: Int,
            private val startY: Int,
            private val mobileView: View) {
        var pendingMobileView: View? = null

        fun prepareMove(from: Int, to: Int) {
            viewTreeObserver.addOnPreDrawListener(PreDrawMove(
                    mobileView,
                    from,
                    to))
            if (isLegacyPlatform) {
                pendingMobileView = findViewForItemId(dragItemId)
            }
        }

        private inner class PreDrawMove(
                private val previousMobileView: View,
                private val fromPosition: Int,
                private val toPosition: Int) : ViewTreeObserver.OnPreDrawListener {

            /**
             * The listener removes itself first so it runs once per swap. The old mobile view
             * regains full alpha, and the view now bound to the dragged id is dimmed and becomes
             * mMobileView. Returning true lets the frame draw.
             */
            override fun onPreDraw(): Boolean {
                viewTreeObserver.removeOnPreDrawListener(this)
                offsetY += startY
                offsetX += startX
                animateReorder(fromPosition, toPosition)
                previousMobileView.alpha = 1f
                if (!isLegacyPlatform) {
                    pendingMobileView = findViewForItemId(dragItemId)
                }

                if (pendingMobileView != null) {
                    pendingMobileView!!.alpha = 0.1f
                    mMobileView = pendingMobileView
                }
                return true
            }
        }
    }

    private inner class ItemClickForwarder : OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            itemClickListener?.onItemClick(parent, view, position, id)
        }
    }

    /**
     * Called on ACTION_UP or ACTION_CANCEL while edit mode is still on.
     */
    interface OnDropListener {
        fun onDrop()
    }

    interface OnDragListener {

        /**
         * @param inPosition The position of the item being picked up for drag
         */
        fun onDragStarted(inPosition: Int)

        /**
         * @param inFrom The start position of the item being dragged
         * @param inTo   The current hover position of the item being dragged
         */
        fun onItemMoved(inFrom: Int, inTo: Int)
    }

    interface OnEditModeChangeListener {
        fun onEditModeChanged(editMode: Boolean)
    }

    /**
     * Compares each scroll callback with the last one; on the first callback the -1 baselines are
     * seeded with the current values, so no change is detected. When the first visible item or the
     * end of the visible range changes during a drag, candidates are recollected and updateDrag
     * reruns, so swap targets keep up with scrolling, including auto-scroll. Every callback is
     * then passed to the user's listener.
     */
    inner class ScrollForwarder : OnScrollListener {
        private var visibleItemCount: Int = 0
        private var firstVisibleItem: Int = 0
        private var scrollState: Int = 0
        private var lastFirstVisibleItem = -1
        private var lastVisibleItemCount = -1

        override fun onScroll(view: AbsListView, inFirstVisibleItem: Int,
                              inVisibleItemCount: Int, inTotalItemCount: Int) {
            firstVisibleItem = inFirstVisibleItem
            visibleItemCount = inVisibleItemCount

            if (lastFirstVisibleItem == -1) {
                lastFirstVisibleItem = firstVisibleItem
            }
            if (lastVisibleItemCount == -1) {
                lastVisibleItemCount = visibleItemCount
            }

            handleFirstItemChanged()
            handleRangeChanged()

            lastFirstVisibleItem = firstVisibleItem
            lastVisibleItemCount = visibleItemCount

            if (userScrollListener != null) {
                userScrollListener!!.onScroll(view, inFirstVisibleItem, inVisibleItemCount, inTotalItemCount)
            }
        }

        override fun onScrollStateChanged(view: AbsListView, inScrollState: Int) {
            scrollState = inScrollState
            firstVisibleOffset = scrollState

            if (userScrollListener != null) {
                userScrollListener!!.onScrollStateChanged(view, inScrollState)
            }
        }

        fun handleFirstItemChanged() {
            if (firstVisibleItem != lastFirstVisibleItem && isEditMode && dragItemId != invalidPointerId.toLong()) {
                collectVisibleIds(dragItemId)
                updateDrag()
            }
        }

        /**
         * Compares end indexes: first 4 with 12 visible ends at 16, against a previous 4 with 8
         * ending at 12, so this triggers.
         */
        fun handleRangeChanged() {
            if (firstVisibleItem + visibleItemCount != lastFirstVisibleItem + lastVisibleItemCount
                    && isEditMode && dragItemId != invalidPointerId.toLong()) {
                collectVisibleIds(dragItemId)
                updateDrag()
            }
        }

    }

    /**
     * Posted by beginDrag 100 ms after the popup appears; endDrag and PreDrawMove later restore
     * full alpha.
     */
    private class DimViewRunnable(private val view: View) : Runnable {

        override fun run() {
            view.alpha = 0.1f

        }
    }

}
