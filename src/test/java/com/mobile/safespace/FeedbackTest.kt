/*
 * Exercises FeedbackActivity's send button in three cases: text below the minimum length, a valid
 * message mailed through a SENDTO intent, and the same send when no activity can take it.
 */
package com.mobile.safespace

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.mobile.safespace.activity.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @Test
    fun shortTextIsRefusedLongTextIsMailedAndNoMailAppToasts() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val text = activity.findViewById<EditText>(R.id.et_feedback_content)
        // "too short" is 9 characters, one under the 10 the toast asks for, so nothing is started.
        text.setText("too short")
        activity.findViewById<View>(R.id.send).performClick()
        assertEquals("Please write at least 10 characters", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        text.setText("The clone of my mail app works well")
        activity.findViewById<EditText>(R.id.et_contact).setText("me@example.org")
        activity.findViewById<View>(R.id.send).performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // The contact field is carried in the mail body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("me@example.org"))

        // With checkActivities on, Robolectric fails any start that no registered activity
        // resolves, so the mail intent finds no handler and the toast is shown instead.
        shadowOf(TestSupport.app).checkActivities(true)
        activity.findViewById<View>(R.id.send).performClick()
        assertEquals("No e-mail app is installed", ShadowToast.getTextOfLatestToast())
    }
}
