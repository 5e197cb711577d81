package com.mobile.safespace

import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.business.AppManager
import com.mobile.safespace.db.AppDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReorderTest {

    @Test
    fun aDragMovesTheAppAndTheOrderSurvivesReopeningHome() {
        TestSupport.deviceApps("com.example.a", "com.example.b", "com.example.c")
        TestSupport.saveApps(0, false, "com.example.a", "com.example.b", "com.example.c")
        val before = AppDao.getAppsByUser(0).map { it.packageName }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        // what DragGridView hands its adapter when the dragged cell is dropped on another
        home.adapter.moveItem(0, 2)

        val expected = listOf(before[1], before[2], before[0])
        assertEquals(expected, AppDao.getAppsByUser(0).map { it.packageName })
        assertEquals(listOf(0, 1, 2), AppDao.getAppsByUser(0).map { it.sortOrder })
        AppManager.AppListManager.load(emptyList())
        val reopened = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(expected, (0..2).map { reopened.adapter.getAppInfo(it).packageName })
    }
}
