/*
 * Checks the About screen against the remote config. It shows the app version and reports being up
 * to date with the default values; after a remote version code of 2 with a forced update, it
 * offers an update dialog.
 */
package com.mobile.safespace

import android.view.View
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mobile.safespace.activity.AboutUsActivity
import com.torrabex.config.RemoteConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    @Test
    fun showsTheVersionAndChecksForAForcedUpdate() {
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("V1.0", activity.findViewById<TextView>(R.id.tv_version).text.toString())

        activity.findViewById<View>(R.id.check_update).performClick()
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast())

        // The file named by the FILE_PROPERTY system property supplies the remote values, and the
        // fetch completes later, so the test waits until the new version code is read.
        val remote = File.createTempFile("remote", ".properties").apply { writeText("version_code=2\nforce_update=true\n") }
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, remote.path)
        RemoteConfigHelper.fetchRemoteConfig()
        TestSupport.waitUntil { RemoteConfigHelper.getVersionCode() == 2L }
        activity.findViewById<View>(R.id.check_update).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Update available", dialog.findViewById<TextView>(R.id.title).text.toString())
        // A forced update hides the negative button, which leaves no way to decline.
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.btn_negative).visibility)
        assertTrue(dialog.isShowing)
    }
}
