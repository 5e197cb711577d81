/*
 * Runs the first-start guide with three device apps, of which only com.whatsapp and
 * com.facebook.orca are saved for user 0, all checked; back is ignored, and the close button
 * clears the new-user flag, starts HomeActivity and finishes the guide.
 */
package com.mobile.safespace

import android.view.View
import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.guide.UserGuideActivity
import com.mobile.safespace.utils.PrefsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserGuideTest {

    @Test
    fun guideSavesTheWhitelistedDeviceAppsAsPendingAndOpensHome() {
        TestSupport.deviceApps("com.whatsapp", "com.facebook.orca", "com.example.notes")
        val activity = Robolectric.buildActivity(UserGuideActivity::class.java).setup().get()

        // Read right after setup, so the guide saves these rows during its own creation.
        val saved = AppDao.getAppsByUser(0)
        assertEquals(setOf("com.whatsapp", "com.facebook.orca"), saved.map { it.packageName }.toSet())
        assertTrue(saved.all { it.checked })

        // Back must not leave the guide: the activity is still not finishing afterwards.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.btn_close).performClick()
        // The default passed is true, so reading false proves the close button wrote the flag.
        assertFalse(PrefsStore.getBoolean("is_new_user", true))
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
