/*
 * Checks the pending mark on a home cell. An app saved with the pending flag shows a red dot, and
 * tapping it installs the app into the virtual space for user 0, hides the dot, clears the flag in
 * AppDao and starts LaunchActivity for a result.
 */
package com.mobile.safespace

import android.content.Intent
import android.view.View
import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.activity.LaunchActivity
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.view.gridview.DragGridView
import com.torrabex.virtual.client.core.VirtualCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PendingInstallTest {

    @Test
    fun tappingAPendingAppInstallsItClearsTheMarkAndLaunchesIt() {
        TestSupport.deviceApps("com.whatsapp")
        TestSupport.saveApps(0, true, "com.whatsapp")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val grid = home.findViewById<DragGridView>(R.id.dragGridView)
        val cell = grid.getChildAt(0)
        assertEquals(View.VISIBLE, cell.findViewById<View>(R.id.img_red).visibility)

        grid.performItemClick(cell, 0, grid.adapter.getItemId(0))

        var launch: Intent? = null
        // The launch comes only after the install completes, so the started intent is polled;
        // nextStartedActivityForResult removes what it returns, so the first non-null intent is
        // kept in launch.
        TestSupport.waitUntil { launch = shadowOf(home).nextStartedActivityForResult?.intent; launch != null }
        assertEquals(LaunchActivity::class.java.name, launch!!.component!!.className)
        assertEquals("com.whatsapp", launch!!.getStringExtra("package_name"))
        assertTrue(VirtualCore.get().isAppInstalledAsUser(0, "com.whatsapp"))
        assertEquals(View.GONE, cell.findViewById<View>(R.id.img_red).visibility)
        // The flag saved as true reads back as checked false once the app is installed.
        assertFalse(AppDao.getAppsByUser(0)[0].checked)
    }
}
