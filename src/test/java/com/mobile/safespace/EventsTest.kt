/*
 * Checks that opening an app from the home grid and arriving through a shortcut intent each log
 * one select_content event, read back from the FirebaseAnalytics log tag.
 */
package com.mobile.safespace

import android.content.Intent
import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.view.gridview.DragGridView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EventsTest {

    @Test
    fun clicksAndShortcutLaunchesAreLogged() {
        TestSupport.deviceApps("com.example.mail")
        TestSupport.saveApps(0, false, "com.example.mail")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val grid = controller.get().findViewById<DragGridView>(R.id.dragGridView)
        // A plain tap on the first cell is logged with content_type=click.
        grid.performItemClick(grid.getChildAt(0), 0, grid.adapter.getItemId(0))
        // Delivering the shortcut extras to the running activity logs the same app with
        // content_type=shortcut.
        controller.newIntent(Intent().putExtra("from_shortcut", true)
                .putExtra("app_package_name", "com.example.mail").putExtra("app_name", "mail"))

        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        // Comparing the whole list also pins the order and that no other event was logged under
        // the tag.
        assertEquals(listOf(
                "select_content {content_type=click, item_id=com.example.mail, item_name=mail}",
                "select_content {content_type=shortcut, item_id=com.example.mail, item_name=mail}"), events)
    }
}
