/*
 * Checks the rating prompt's rule and that it is shown once. It is due only when both the
 * first-open age and the click count reach their thresholds: 2 days with 5 clicks and 3 days with
 * 4 clicks are both too little, while 3 days with 5 clicks is enough. Home then shows the dialog,
 * its positive button opens the store page, and after that the prompt is no longer due.
 */
package com.mobile.safespace

import android.content.Intent
import android.widget.Button
import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.dialog.RatingPolicy
import com.mobile.safespace.utils.PrefsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RateTest {

    @Test
    fun rateIsDueAfterTheRemoteDaysAndClicksOpensTheStorePageAndIsShownOnce() {
        val now = System.currentTimeMillis()
        // first_open_time is kept in milliseconds and set back from now.
        PrefsStore.putLong("first_open_time", now - TimeUnit.DAYS.toMillis(2))
        PrefsStore.putInt("app_click_count", 5)
        assertFalse(RatingPolicy.isGradeDue())
        PrefsStore.putLong("first_open_time", now - TimeUnit.DAYS.toMillis(3))
        PrefsStore.putInt("app_click_count", 4)
        assertFalse(RatingPolicy.isGradeDue())
        // Raises app_click_count from 4 to 5.
        RatingPolicy.incrementClickCount()
        assertTrue(RatingPolicy.isGradeDue())

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.btn_positive).performClick()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.mobile.safespace", store.dataString)
        // Once the store page has opened, the prompt is not due again, even though the days and
        // clicks still meet the rule.
        assertFalse(RatingPolicy.isGradeDue())
    }
}
