/*
 * Drags the first home cell onto the third and checks the new order in the adapter, in AppDao and
 * after home is rebuilt. The second part pauses frames to watch a cell that is long-pressed and
 * released in place: it stays displaced while its actions are open and returns to rest once back
 * closes them.
 */
package com.mobile.safespace

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.business.AppManager
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.view.gridview.DragGridView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReorderTest {

    @Test
    fun aDragMovesTheAppAndTheOrderSurvivesReopeningHome() {
        TestSupport.deviceApps("com.example.a", "com.example.b", "com.example.c")
        TestSupport.saveApps(0, false, "com.example.a", "com.example.b", "com.example.c")
        // The saved order before the drag is a, b, c.
        val before = AppDao.getAppsByUser(0).map { it.packageName }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val grid = home.findViewById<DragGridView>(R.id.dragGridView)

        val from = Rect().also { grid.getChildAt(0).getHitRect(it) }
        val to = Rect().also { grid.getChildAt(2).getHitRect(it) }
        val time = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Int, y: Int) = grid.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x.toFloat(), y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, from.centerX(), from.centerY())
        // The long click is called on the listener directly, after a DOWN on the same cell, so
        // edit mode starts with that cell picked up.
        grid.onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(0), 0, grid.adapter.getItemId(0))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        touch(MotionEvent.ACTION_MOVE, to.centerX(), to.centerY())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // A further one-pixel move, then the release at that point, ends the drag over the third
        // cell.
        touch(MotionEvent.ACTION_MOVE, to.centerX() + 1, to.centerY())
        touch(MotionEvent.ACTION_UP, to.centerX() + 1, to.centerY())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Releasing the drag leaves edit mode.
        assertFalse(grid.isEditMode)

        // Moving the first of three to the end shifts the others up: a, b, c becomes b, c, a.
        val expected = listOf(before[1], before[2], before[0])
        assertEquals(expected, AppDao.getAppsByUser(0).map { it.packageName })
        // sortOrder is renumbered 0, 1, 2 to match.
        assertEquals(listOf(0, 1, 2), AppDao.getAppsByUser(0).map { it.sortOrder })
        // Loading an empty list into AppListManager keeps the reopened home from reusing the first
        // home's list, so the order has to come from what was saved.
        AppManager.AppListManager.load(emptyList())
        val reopened = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(expected, (0..2).map { reopened.adapter.getAppInfo(it).packageName })

        // Released in place, the cell bobs under the actions; closing them puts it back at rest.
        // Frames run one by one as the clock moves, so the animations are seen midway.
        ShadowChoreographer.setPaused(true)
        // 20 steps of 50 ms move the clock one second in all, one idle at a time.
        fun play() = repeat(20) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
        val cell = grid.getChildAt(0)
        touch(MotionEvent.ACTION_DOWN, from.centerX(), from.centerY())
        grid.onItemLongClickListener.onItemLongClick(grid, cell, 0, grid.adapter.getItemId(0))
        play()
        touch(MotionEvent.ACTION_UP, from.centerX(), from.centerY())
        play()
        assertNotEquals(0f, cell.translationY)
        home.onBackPressed()
        play()
        assertEquals(0f, cell.translationY, 0f)
    }
}
