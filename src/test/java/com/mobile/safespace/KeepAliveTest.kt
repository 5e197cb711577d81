/*
 * Follows the keep-alive chain from start-up: each started service is built and run in turn, and
 * the start it queues is checked. It then sends the screen-off and user-present broadcasts and
 * checks that a one-pixel PixelActivity opens and later finishes.
 */
package com.mobile.safespace

import android.content.Intent
import com.mobile.safespace.service.MultiService
import com.torrabex.alive.KeepAliveService
import com.torrabex.alive.PixelActivity
import com.torrabex.virtual.client.stub.DaemonService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {

    @Test
    fun keepAliveStartsMultiServiceAndOpensThePixelWhileTheScreenIsOff() {
        val app = shadowOf(TestSupport.app)
        // The first queued start is the one App made at creation; nextStartedService pops starts
        // in order, so they must be read in the order they were made.
        val start = app.nextStartedService
        Robolectric.buildService(KeepAliveService::class.java, start).create().startCommand(0, 1)
        val multi = app.nextStartedService
        assertEquals(MultiService::class.java.name, multi.component!!.className)
        Robolectric.buildService(MultiService::class.java, multi).create().startCommand(0, 1)
        // Running MultiService queues a start for DaemonService.
        assertEquals(DaemonService::class.java.name, app.nextStartedService.component!!.className)

        TestSupport.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Broadcast receivers run on the main looper, so it is idled before the started activity
        // is read.
        ShadowLooper.idleMainLooper()
        val pixelIntent = app.nextStartedActivity
        assertEquals(PixelActivity::class.java.name, pixelIntent.component!!.className)
        val pixel = Robolectric.buildActivity(PixelActivity::class.java, pixelIntent).setup().get()
        // The pixel window is 1 wide.
        assertEquals(1, pixel.window.attributes.width)

        TestSupport.app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        ShadowLooper.idleMainLooper()
        assertTrue(pixel.isFinishing)
    }
}
