/*
 * Follows a home shortcut from creation to use. A long click opens the cell's action popup, its
 * shortcut item asks for confirmation, and confirming pins a shortcut. Delivering the shortcut's
 * intent to the running home starts LaunchActivity for that package; once the app's row is
 * deleted, the same intent starts nothing and shows a toast instead.
 */
package com.mobile.safespace

import android.content.Intent
import android.content.pm.ShortcutManager
import android.view.View
import android.widget.Button
import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.activity.LaunchActivity
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.view.gridview.DragGridView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShortcutTest {

    @Test
    fun confirmedShortcutIsPinnedAndItsIntentLaunchesTheAppUntilItIsGone() {
        TestSupport.deviceApps("com.example.mail")
        TestSupport.saveApps(0, false, "com.example.mail")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        val grid = home.findViewById<DragGridView>(R.id.dragGridView)

        grid.onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(0), 0, grid.adapter.getItemId(0))
        val popup = shadowOf(TestSupport.app).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.action_shortcut_root).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_positive).performClick()

        val shortcuts = TestSupport.app.getSystemService(ShortcutManager::class.java)
        // Pinning finishes after the click returns, so the pinned list is polled.
        TestSupport.waitUntil { shortcuts.pinnedShortcuts.isNotEmpty() }
        val shortcutIntent = shortcuts.pinnedShortcuts[0].intent!!
        assertEquals("com.example.mail", shortcutIntent.getStringExtra("app_package_name"))

        // A copy of the shortcut intent is delivered, leaving the pinned one untouched.
        controller.newIntent(Intent(shortcutIntent))
        val launch = shadowOf(home).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, launch.component!!.className)
        assertEquals("com.example.mail", launch.getStringExtra("package_name"))

        // Deleting the row of user 0's only app makes the shortcut point at an app home no longer
        // has.
        AppDao.deleteAppById(AppDao.getAppsByUser(0)[0].id)
        controller.newIntent(Intent(shortcutIntent))
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals("This app has been removed", ShadowToast.getTextOfLatestToast())
    }
}
