/*
 * Walks one user's gesture lock through LockActivity's modes: set, verify, check, modify and
 * delete. Each mode is a fresh activity opened with the mode extra, and draw feeds touch events to
 * the pattern view, then idles the looper so hint changes and delayed steps settle. Results are
 * read from the hint text, the activity result, the started activity and the user's tag in
 * UserDao, which holds the pattern as its dot digits.
 */
package com.mobile.safespace

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.activity.LockActivity
import com.mobile.safespace.common.IntentExtras
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.db.UserDao
import com.mobile.safespace.view.lock.LockPatternView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GestureLockTest {

    private fun open(mode: Int) = Robolectric.buildActivity(LockActivity::class.java,
            Intent(TestSupport.app, LockActivity::class.java).putExtra(IntentExtras.typeGestureExtra, mode)).setup().get()

    /** Draws through the given dots (0..8, row by row) with one finger. */
    private fun LockActivity.draw(vararg dots: Int) {
        val pad = findViewById<LockPatternView>(R.id.lockPatternView)
        val time = SystemClock.uptimeMillis()
        // Each dot maps to the centre of its cell in a 3 by 3 grid: dot 5 is column 2, row 1, so x
        // = width * 5 / 6 and y = height * 3 / 6.
        fun at(action: Int, dot: Int) = MotionEvent.obtain(time, time, action,
                pad.width * (dot % 3 * 2 + 1) / 6f, pad.height * (dot / 3 * 2 + 1) / 6f, 0)
        pad.dispatchTouchEvent(at(MotionEvent.ACTION_DOWN, dots[0]))
        dots.forEach { pad.dispatchTouchEvent(at(MotionEvent.ACTION_MOVE, it)) }
        pad.dispatchTouchEvent(at(MotionEvent.ACTION_UP, dots.last()))
        // One second of looper time lets any delayed hint change or reset run before the next
        // stroke.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private fun LockActivity.hint() = findViewById<TextView>(R.id.tv_hint_lock).text.toString()

    @Test
    fun setVerifyCheckModifyAndDeleteTheLock() {
        val user = UserManager.currentUser
        // gestureUser is pointed at the current user, whose stored tag the later asserts read.
        UserManager.gestureUser = user

        val set = open(LockActivity.modeSet)
        set.draw(0, 1, 2)
        // Three dots are too few.
        assertEquals("Connect at least 4 dots", set.hint())
        // Only three dots are named, yet the pattern counts as long enough: the straight strokes
        // from 0 to 2 and from 2 to 8 cross dots 1 and 5.
        set.draw(0, 2, 8)
        assertEquals("Draw the pattern again to confirm", set.hint())
        set.draw(0, 3, 6, 7)
        assertEquals("Wrong pattern, try again", set.hint())
        // After the mismatched confirm, the next stroke is taken as a new first pattern, so 6425
        // is drawn twice.
        set.draw(6, 4, 2, 5)
        set.draw(6, 4, 2, 5)
        assertEquals(Activity.RESULT_OK, shadowOf(set).resultCode)
        // The pattern 6, 4, 2, 5 is stored as the tag "6425".
        assertEquals("6425", UserDao.getUsers()[0].tag)

        // Marking the user locked makes verify mode ask for the pattern; a wrong one keeps the
        // activity open.
        user.unlocked = false
        val verify = open(LockActivity.modeVerify)
        verify.draw(0, 1, 2, 5)
        assertEquals("Wrong pattern, try again", verify.hint())
        assertFalse(verify.isFinishing)
        verify.draw(6, 4, 2, 5)
        // The right pattern opens HomeActivity.
        assertEquals(HomeActivity::class.java.name, shadowOf(verify).nextStartedActivity.component!!.className)

        val check = open(LockActivity.modeCheck)
        check.draw(6, 4, 2, 5)
        assertEquals(Activity.RESULT_OK, shadowOf(check).resultCode)

        val modify = open(LockActivity.modeModify)
        // Modify first asks for the current pattern, then for the new one twice.
        modify.draw(6, 4, 2, 5)
        modify.draw(0, 4, 8, 7)
        modify.draw(0, 4, 8, 7)
        assertEquals("0487", UserDao.getUsers()[0].tag)

        val delete = open(LockActivity.modeModify)
        // After the delete item, the screen stays open until the current pattern is drawn; that
        // clears the tag to an empty string and finishes the activity.
        delete.onOptionsItemSelected(RoboMenuItem(R.id.menu_delete))
        assertFalse(delete.isFinishing)
        delete.draw(0, 4, 8, 7)
        assertEquals("Gesture lock deleted", ShadowToast.getTextOfLatestToast())
        assertEquals("", UserDao.getUsers()[0].tag)
        assertTrue(delete.isFinishing)
    }
}
