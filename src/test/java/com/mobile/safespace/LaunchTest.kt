/*
 * Covers LaunchActivity for an app installed in the virtual space and for one that exists only on
 * the device. The installed app's process starts and the activity finishes with RESULT_OK; the
 * other one shows a toast, never runs and leaves the activity open.
 */
package com.mobile.safespace

import android.app.Activity
import android.content.Intent
import com.mobile.safespace.activity.LaunchActivity
import com.mobile.safespace.business.VirtualAppManager
import com.torrabex.virtual.client.ipc.VActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /**
     * Every launch passes user 0 and the name Mail, so the failure toast names Mail even for the
     * chat package.
     */
    private fun launch(packageName: String) = Robolectric.buildActivity(LaunchActivity::class.java,
            Intent(TestSupport.app, LaunchActivity::class.java)
                    .putExtra("package_name", packageName)
                    .putExtra("user_id", 0)
                    .putExtra("app_name", "Mail")).setup()

    @Test
    fun installedAppIsPreparedLaunchedAndTheResumeBroadcastReturnsOk() {
        TestSupport.deviceApps("com.example.mail", "com.example.chat")
        VirtualAppManager.install(TestSupport.app.cacheDir.path + "/com.example.mail.apk")

        val activity = launch("com.example.mail").get()
        // Starting the app is not done when setup returns, so its process state is polled.
        TestSupport.waitUntil { VActivityManager.get().isAppRunning("com.example.mail", 0) }
        // Six seconds of looper time let the delayed steps run before finishing is polled.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        TestSupport.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        // com.example.chat is on the device but was never installed into the virtual space.
        val missing = launch("com.example.chat").get()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Mail could not be started" }
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertFalse(VActivityManager.get().isAppRunning("com.example.chat", 0))
        assertFalse(missing.isFinishing)
        // TestSupport.rotatesAfterDestroy must report false for the ads image of a new launch.
        assertFalse(TestSupport.rotatesAfterDestroy(R.id.img_ads) { launch("com.example.mail") })
    }
}
