/*
 * Checks uninstalling from the home grid against the virtual engine: with the app saved for users
 * 0 and 1, removing it as user 0 takes it off that user only, and once user 1 no longer has it in
 * the database, removing it again uninstalls the package as a whole. uninstallFirstCell drives the
 * long-press popup and the confirm dialog; the database delete finishes off the main thread, so
 * the test waits with waitUntil before asking the engine.
 */
package com.mobile.safespace

import android.view.View
import android.widget.Button
import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.business.VirtualAppManager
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UninstallTest {

    /**
     * Long-presses the grid's first cell, picks uninstall in the popup the press opened and
     * confirms with the dialog's positive button; the grid must already have a laid-out first
     * child.
     */
    private fun uninstallFirstCell(home: HomeActivity) {
        val grid = home.findViewById<DragGridView>(R.id.dragGridView)
        grid.onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(0), 0, grid.adapter.getItemId(0))
        shadowOf(TestSupport.app).latestPopupWindow.contentView.findViewById<View>(R.id.action_uninstall_root).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_positive).performClick()
    }

    @Test
    fun uninstallRemovesTheAppForThisUserOnlyWhileAnotherUserHasIt() {
        TestSupport.deviceApps("com.example.mail")
        // The path is the two-byte file deviceApps wrote; the install holds the package for user
        // 0, and installForUser adds user 1.
        VirtualAppManager.install(TestSupport.app.cacheDir.path + "/com.example.mail.apk")
        VirtualAppManager.installForUser(1, "com.example.mail")
        TestSupport.saveApps(0, false, "com.example.mail")
        TestSupport.saveApps(1, false, "com.example.mail")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        uninstallFirstCell(home)
        assertEquals(1, home.adapter.count)
        TestSupport.waitUntil { AppDao.getAppsByUser(0).isEmpty() }
        assertFalse(VirtualCore.get().isAppInstalledAsUser(0, "com.example.mail"))
        assertTrue(VirtualCore.get().isAppInstalledAsUser(1, "com.example.mail"))

        TestSupport.saveApps(0, false, "com.example.mail")
        // Only the database row of user 1 goes; the engine still lists the package for user 1, yet
        // the second uninstall below removes the package entirely.
        AppDao.deleteAppById(AppDao.getAppsByUser(1)[0].id)
        // reload and a second of looper time let the grid show the re-saved app before the next
        // long press.
        home.adapter.reload()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        uninstallFirstCell(home)
        TestSupport.waitUntil { AppDao.getAppsByUser(0).isEmpty() }
        assertFalse(VirtualCore.get().isAppInstalled("com.example.mail"))
    }
}
