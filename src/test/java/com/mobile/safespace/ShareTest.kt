/*
 * Checks that the share menu item starts a chooser that wraps a send intent whose text is a fixed
 * sentence ending in the app's store page link.
 */
package com.mobile.safespace

import android.content.Intent
import com.mobile.safespace.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class ShareTest {

    @Test
    fun shareOffersTheStoreUrlInAChooser() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.onOptionsItemSelected(RoboMenuItem(R.id.menu_share))
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual share intent in EXTRA_INTENT, so the text is read from
        // that intent and not from the chooser.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Run two accounts of your apps at once: https://play.google.com/store/apps/details?id=com.mobile.safespace",
                share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
