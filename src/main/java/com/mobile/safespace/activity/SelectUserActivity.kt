/*
 * Lists the users from UserManager and lets the person add, rename, delete or switch to a user,
 * and set or change each user's gesture. Gesture steps open LockActivity with fixed request codes:
 * after RESULT_OK, 10004 and 10007 refresh the list and 10006 deletes pendingUser, while any other
 * result for 10005 restores previousUser. Deleting a user removes its records, shortcuts and
 * virtual app installs through AsyncRunner behind a wait dialog that cannot be cancelled.
 * userSwitched tracks whether the current user changed, so leaving the screen opens HomeActivity
 * with accountChangedExtra instead of simply going back.
 */
package com.mobile.safespace.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import com.mobile.safespace.R
import com.mobile.safespace.business.VirtualAppManager
import com.mobile.safespace.common.IntentExtras
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.db.UserDao
import com.mobile.safespace.dialog.CreateUserDialog
import com.mobile.safespace.dialog.GestureOptionsDialog
import com.mobile.safespace.dialog.WaitDialog
import com.mobile.safespace.model.UserItem
import com.mobile.safespace.utils.AsyncRunner
import com.mobile.safespace.utils.ShortcutHelper
import kotlinx.android.synthetic.main.activity_select_user.*

class SelectUserActivity : AppCompatActivity() {

    // Becomes true when switchUser picks a different user or when the current user is deleted, and
    // is passed on as accountChangedExtra.
    private var userSwitched: Boolean = false
    // Set only for a deletion that waits on the gesture check; onActivityResult reads it for
    // request 10006.
    var pendingUser: UserItem? = null
    // The user who was current before switchUser picked a locked one.
    private var previousUser: UserItem? = null
    lateinit var adapter: UserAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_user)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        adapter = UserAdapter(this, UserManager.users)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        // A recreated screen takes back the user that waits for the delete check (10006).
        val pendingUserId = savedInstanceState?.getInt("pending_user_id", -1) ?: -1
        // An id not in the list, including the -1 default, leaves pendingUser null.
        pendingUser = UserManager.users.firstOrNull { it.userId == pendingUserId }

        if (intent != null) {
            if (intent.getBooleanExtra(IntentExtras.goLockExtra, false)) {
                // Here previousUser is still null, so a result other than RESULT_OK for 10005
                // changes nothing.
                LockActivity.launch(this, LockActivity.modeVerify, 10005)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.select_user, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // Built once on first use and reused; its callback adds a user named with the entered text and
    // redraws the list.
    val createUserDialog: CreateUserDialog by lazy {
        CreateUserDialog(this@SelectUserActivity) {
            val user = UserItem().apply { name = it }
            UserManager.addUser(user)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add_user -> createUserDialog.show()
            // Routing through onBackPressed lets the userSwitched check pick HomeActivity.
            android.R.id.home -> { onBackPressed(); return true }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun deleteUser(user: UserItem) {
        UserManager.removeUser(user)
        if (UserManager.currentUser == user) {
            // When the current user is deleted, the user with id 0 becomes current, or defaultUser
            // if there is none, and the choice is saved.
            UserManager.currentUser = UserManager.users.firstOrNull { it.userId == 0 } ?: UserManager.defaultUser
            UserManager.saveCurrentUserId()
            userSwitched = true
        }
        adapter.notifyDataSetChanged()
        // The dialog cannot be dismissed by the person, so it stays up until the Runnable below
        // dismisses it.
        val waitingDialog = WaitDialog(this, getString(R.string.delete_user_waiting_tips)).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
        AsyncRunner.executeMaybeNewThread(true, Runnable {

            UserDao.deleteUser(user.userId)

            val apps = AppDao.getAppsByUser(user.userId)
            for (app in apps) {
                ShortcutHelper.removeLegacyShortcut(app.name)
                // The count includes this app's own row, which is deleted only afterwards. A count
                // of 2 means another user still has the package, so only this user's copy is
                // uninstalled. A count of 1 means it is fully uninstalled.
                if (AppDao.countByPackage(app.packageName) > 1) {
                    VirtualAppManager.uninstallForUser(app.packageName, app.userId)
                } else {
                    VirtualAppManager.uninstall(app.packageName)
                }
                AppDao.deleteAppById(app.id)
            }
            // The isDestroyed check keeps the dialog from being dismissed after the activity is
            // gone.
            runOnUiThread { if (!isDestroyed) waitingDialog.dismiss() }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                10004 -> adapter.notifyDataSetChanged()
                // pendingUser was set by onEditClick or restored in onCreate before this code is
                // reached.
                10006 -> deleteUser(pendingUser!!)
                10007 -> adapter.notifyDataSetChanged()
            }
        } else if (requestCode == 10005) {
            // The gesture check was left without a match, so the user picked before stays current.
            previousUser?.let {
                UserManager.currentUser = it
                UserManager.saveCurrentUserId()
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written when no deletion is pending, so onCreate gets the -1 default.
        pendingUser?.let { outState.putInt("pending_user_id", it.userId) }
    }

    override fun onBackPressed() {
        if (userSwitched) {
            val intent = Intent(this, HomeActivity::class.java).apply {
                putExtra(IntentExtras.accountChangedExtra, userSwitched)
            }
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    fun onEditClick(holder: UserViewHolder, user: UserItem) {
        // LockActivity reads gestureUser in every mode except verify, so it must be set before any
        // launch below.
        UserManager.gestureUser = user
        val mainUser = user.userId == 0
        GestureOptionsDialog(this, user.hasTag(), mainUser) { option ->
            when (option) {
                // A user with a tag gets modify mode (10007), and any other user gets set mode
                // (10004).
                0 -> if (user.hasTag()) LockActivity.launch(this, LockActivity.modeModify, 10007) else LockActivity.launch(this, LockActivity.modeSet, 10004)
                1 -> CreateUserDialog(this@SelectUserActivity) {
                    UserManager.renameUser(user, it)
                    holder.userName.text = it
                }.show()
                // A user who needsUnlock() must pass a gesture check before deletion.
                // Any other user is deleted at once.
                2 -> if (user.needsUnlock()) {
                    pendingUser = user
                    LockActivity.launch(this, LockActivity.modeCheck, 10006)
                } else {
                    deleteUser(user)
                }
            }
        }.show()
    }

    fun switchUser(user: UserItem) {
        // previousUser is what onActivityResult restores if the verify for 10005 does not return
        // RESULT_OK.
        previousUser = UserManager.currentUser
        userSwitched = UserManager.currentUser != user
        UserManager.currentUser = user
        // The new user is saved before the gesture check, so a check without a match needs the
        // restore in onActivityResult.
        UserManager.saveCurrentUserId()
        adapter.notifyDataSetChanged()
        if (UserManager.currentUser.needsUnlock()) {
            LockActivity.launch(this, LockActivity.modeVerify, 10005)
        } else {
            val intent = Intent(this, HomeActivity::class.java).apply {
                putExtra(IntentExtras.accountChangedExtra, userSwitched)
            }
            startActivity(intent)
            finish()
        }
    }
}
