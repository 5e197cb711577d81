/*
 * Checks the whitelist screen: with two saved apps installed and prepared in the engine it lists
 * both, the test ticks the first row, and leaving by back must store only that package as true in
 * the white_list preferences and keep its process alive when the engine kills all apps, while the
 * other one stops.
 */
package com.mobile.safespace

import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import com.mobile.safespace.activity.WhiteListActivity
import com.mobile.safespace.business.VirtualAppManager
import com.mobile.safespace.utils.PrefsStore
import com.torrabex.virtual.client.ipc.VActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhiteListTest {

    @Test
    fun checkedAppsAreSavedAndHandedToTheEngineOnLeaving() {
        TestSupport.deviceApps("com.example.mail", "com.example.chat")
        TestSupport.saveApps(0, false, "com.example.mail", "com.example.chat")
        for (name in listOf("com.example.mail", "com.example.chat")) {
            VirtualAppManager.install(TestSupport.app.cacheDir.path + "/$name.apk")
            VirtualAppManager.prepareProcess(name, 0)
        }
        val activity = Robolectric.buildActivity(WhiteListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycleView)
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        assertEquals(2, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The test does not fix the row order, so it reads the row's label and rebuilds the
        // package from it, relying on deviceApps labelling com.example.mail as mail.
        val kept = row.findViewById<android.widget.TextView>(R.id.name).text.toString()
        row.findViewById<CheckBox>(R.id.checkbox).performClick()

        activity.onBackPressed()
        val keptPackage = "com.example.$kept"
        assertEquals(mapOf(keptPackage to true), PrefsStore.getAll("white_list"))
        // Only the ticked package survives killAllApps, which shows that leaving the screen handed
        // the whitelist to the engine.
        VActivityManager.get().killAllApps()
        assertTrue(VActivityManager.get().isAppRunning(keptPackage, 0))
        assertFalse(VActivityManager.get().isAppRunning(if (kept == "mail") "com.example.chat" else "com.example.mail", 0))
    }
}
