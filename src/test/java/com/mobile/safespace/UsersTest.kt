/*
 * Walks the user-list screen through adding (an empty name keeps the dialog open), renaming, a
 * cancelled lock check, switching to HomeActivity, and deleting, both plainly and through a lock
 * check that outlives recreation. confirmName types into the latest dialog and presses its
 * positive button, and row lays the RecyclerView out by hand so its view holders exist. Each step
 * is checked in UserManager, UserDao, AppDao or VUserManager, so one action is seen in memory, in
 * the database and in the engine.
 */
package com.mobile.safespace

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.activity.LockActivity
import com.mobile.safespace.activity.SelectUserActivity
import com.mobile.safespace.activity.UserViewHolder
import com.mobile.safespace.common.IntentExtras
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.db.UserDao
import com.torrabex.virtual.os.VUserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UsersTest {

    /**
     * Works on whatever dialog opened last, so it must come right after the click that opened the
     * name dialog.
     */
    private fun confirmName(name: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_dialog_user_name).setText(name)
        dialog.findViewById<Button>(R.id.btn_positive).performClick()
    }

    private fun row(activity: SelectUserActivity, position: Int): UserViewHolder {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Laying the list out at 480 by 800 binds the visible rows; a position that is not bound
        // gives null and the cast throws.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(position) as UserViewHolder
    }

    @Test
    fun addRenameSwitchAndDeleteUsers() {
        TestSupport.deviceApps("com.example.mail")
        val activity = Robolectric.buildActivity(SelectUserActivity::class.java).setup().get()

        activity.onOptionsItemSelected(RoboMenuItem(R.id.add_user))
        // An empty name is refused: the dialog stays showing and only the owner, user 0, exists.
        confirmName("")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(1, UserManager.users.size)
        confirmName("Work")
        // The new user gets the next id, 1, both in the database and in the engine's user manager.
        assertEquals(listOf(0, 1), UserDao.getUsers().map { it.userId })
        assertNotNull(VUserManager.get().getUserInfo(1))

        row(activity, 1).btn(R.id.btn_edit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_rename).performClick()
        confirmName("Office")
        assertEquals("Office", UserDao.getUsers()[1].name)

        // Leaving a locked user's gesture check keeps the user who was current.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.add_user))
        confirmName("Kids")
        // Giving user 2 a tag makes choosing its row start LockActivity in verify mode for a
        // result, as the next lines check.
        UserManager.users[2].tag = "0125"
        row(activity, 2).itemView.performClick()
        val verify = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LockActivity.modeVerify, verify.intent.getIntExtra(IntentExtras.typeGestureExtra, -1))
        // A cancelled verify leaves both the current user and the saved id at 0.
        shadowOf(activity).receiveResult(verify.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, UserManager.currentUser.userId)
        assertEquals(0, UserManager.getSavedUserId())

        // User 1 has no tag, so choosing it starts HomeActivity at once with accountChangedExtra
        // set; that home screen then shows the user's name as its title and its saved app.
        TestSupport.saveApps(1, false, "com.example.mail")
        row(activity, 1).itemView.performClick()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra(IntentExtras.accountChangedExtra, false))
        val homeActivity = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        assertEquals("Office", homeActivity.title)
        assertEquals("com.example.mail", homeActivity.adapter.getAppInfo(0).packageName)

        val again = Robolectric.buildActivity(SelectUserActivity::class.java).setup()
        row(again.get(), 1).btn(R.id.btn_edit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        // The delete finishes off the main thread: the test waits until user 1's app rows are
        // gone, then the user row is gone too and the current user stays 0.
        TestSupport.waitUntil { AppDao.getAppsByUser(1).isEmpty() }
        assertEquals(listOf(0, 2), UserDao.getUsers().map { it.userId })
        assertEquals(0, UserManager.currentUser.userId)

        // The locked user's delete check survives the screen being recreated.
        row(again.get(), 1).btn(R.id.btn_edit).performClick()
        // With user 1 gone, position 1 is user 2, the tagged one, so delete first starts
        // LockActivity in check mode.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        assertEquals(LockActivity.modeCheck, shadowOf(again.get()).nextStartedActivity.getIntExtra(IntentExtras.typeGestureExtra, -1))
        again.recreate()
        // The result reaches only the new instance, which goes on to delete user 2 with no further
        // click.
        shadowOf(again.get()).callOnActivityResult(10006, Activity.RESULT_OK, null)
        TestSupport.waitUntil { UserDao.getUsers().size == 1 }
        assertEquals(listOf(0), UserManager.users.map { it.userId })
    }

    private fun UserViewHolder.btn(id: Int): View = itemView.findViewById(id)
}
