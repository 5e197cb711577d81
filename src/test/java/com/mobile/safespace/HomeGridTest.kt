/*
 * Checks that home shows only the current user's apps, in AppDao order, followed by a single add
 * cell.
 */
package com.mobile.safespace

import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.model.AddAppItem
import com.mobile.safespace.view.gridview.DragGridView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeGridTest {

    @Test
    fun homeShowsTheUsersAppsThenTheAddCell() {
        TestSupport.deviceApps("com.example.mail", "com.example.chat")
        TestSupport.saveApps(0, false, "com.example.mail", "com.example.chat")
        // User 1's app must not appear on user 0's home.
        TestSupport.saveApps(1, false, "com.example.mail")

        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        // The title is the current user's name, which is the default SafeSpace user.
        assertEquals("SafeSpace", activity.title)
        val grid = activity.findViewById<DragGridView>(R.id.dragGridView)
        // Two apps for user 0 plus the trailing add cell make 3.
        assertEquals(3, grid.adapter.count)
        assertEquals(AppDao.getAppsByUser(0).map { it.packageName },
                (0..1).map { activity.adapter.getAppInfo(it).packageName })
        assertTrue(activity.adapter.getAppInfo(2) is AddAppItem)
    }
}
