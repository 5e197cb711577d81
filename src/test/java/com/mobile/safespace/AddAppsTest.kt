/*
 * Walks the clone flow from Home's grid to AddAppActivity: choosing an app, cloning it for user 0,
 * and Home refreshing on the result. It then checks that a clone started just before its screen is
 * destroyed is still saved.
 */
package com.mobile.safespace

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.mobile.safespace.activity.AddAppActivity
import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.view.gridview.DragGridView
import com.torrabex.virtual.client.core.VirtualCore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class AddAppsTest {

    @Test
    fun cloneInstallsTheCheckedAppsAndHomeShowsThem() {
        // There are three device apps, one of them already cloned for user 0, so the picker lists
        // the other two.
        TestSupport.deviceApps("com.example.mail", "com.example.chat", "com.example.maps")
        TestSupport.saveApps(0, false, "com.example.maps")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val grid = home.findViewById<DragGridView>(R.id.dragGridView)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // Position 1 is the first item after the one saved app; clicking it opens the picker for a
        // result.
        grid.performItemClick(grid.getChildAt(1), 1, grid.adapter.getItemId(1))
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(AddAppActivity::class.java.name, request.intent.component!!.className)

        val empty = Robolectric.buildActivity(AddAppActivity::class.java).setup().get()
        // Cloning with nothing chosen closes the screen with RESULT_CANCELED.
        empty.findViewById<View>(R.id.btn_clone).performClick()
        assertTrue(empty.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).resultCode)

        val controller = Robolectric.buildActivity(AddAppActivity::class.java).setup()
        val activity = controller.get()
        assertEquals("Selected 0/2", activity.title)
        row(activity, 1).performClick()
        assertEquals("Selected 1/2", activity.title)
        val chosen = activity.localApps[1].packageName

        activity.findViewById<View>(R.id.btn_clone).performClick()
        // The screen finishes only after the clone completes, so the test waits for it.
        TestSupport.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(VirtualCore.get().isAppInstalledAsUser(0, chosen))
        // The new app is stored after the existing one, in sort order.
        assertEquals(listOf("com.example.maps", chosen), AppDao.getAppsByUser(0).map { it.packageName })
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("content_type=install, item_id=$chosen") })

        // Handing the OK result back to Home refreshes its grid to three items.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(3, home.adapter.count)

        // What is installed while the screen is destroyed, as by a rotation, is still saved.
        val rotated = Robolectric.buildActivity(AddAppActivity::class.java).setup()
        row(rotated.get(), 0).performClick()
        // The clone is started while the test holds AppDao's monitor, so the screen is destroyed
        // before any AppDao call that locks that object can run.
        synchronized(AppDao) {
            rotated.get().findViewById<View>(R.id.btn_clone).performClick()
            rotated.pause().stop().destroy()
        }
        // The third app still arrives once the lock is released.
        TestSupport.waitUntil { AppDao.getAppsByUser(0).size == 3 }
    }

    private fun row(activity: AddAppActivity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.recycleView)
        // Measuring and laying out the list makes the RecyclerView bind its rows, so a view holder
        // exists for the position.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
