/*
 * Checks that WelcomeActivity shows its Not supported alert and closes itself once the alert is
 * confirmed.
 */
package com.mobile.safespace

import android.app.AlertDialog
import android.content.DialogInterface
import com.mobile.safespace.activity.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun notSupportedDialogClosesTheSplash() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Not supported", org.robolectric.Shadows.shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets any work posted by the click run before finishing is
        // checked.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
