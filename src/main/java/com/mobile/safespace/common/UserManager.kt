/*
 * Keeps the app's users in memory, loaded from UserDao on first access, along with the current
 * user and the user whose gesture lock is being edited. restoreCurrentUser must run before
 * anything reads currentUser, and gestureUser must be set before updateGesturePassword. Adding a
 * user, renaming and changing a password all write through UserDao.
 */
package com.mobile.safespace.common

import com.mobile.safespace.App
import com.mobile.safespace.R
import com.mobile.safespace.business.VirtualAppManager
import com.mobile.safespace.db.UserDao
import com.mobile.safespace.model.UserItem
import com.mobile.safespace.utils.PrefsStore

object UserManager {
    val users: MutableList<UserItem>
    val defaultUser = UserItem()
    lateinit var currentUser: UserItem
    lateinit var gestureUser: UserItem

    init {
        defaultUser.name = App.instance.applicationContext.getString(R.string.app_name)
        users = UserDao.getUsers()
    }

    /**
     * The id is taken from UserDao before the insert, so the stored row, the list and
     * VirtualAppManager all get the same id.
     */
    fun addUser(user: UserItem) {
        user.userId = UserDao.findFirstFreeId()
        UserDao.insertUser(user)
        users.add(user)
        VirtualAppManager.createUser(user)
    }

    //获取上一次进入的用户id
    fun getSavedUserId() = PrefsStore.getInt(UserRecordKeys.key, 0)

    //保存当时进入的用户id
    fun saveCurrentUserId() {
        // currentUser must be set first (restoreCurrentUser), or the lateinit read throws.
        PrefsStore.putInt(UserRecordKeys.key, currentUser.userId)
    }

    //获取上次登录的用户
    fun restoreCurrentUser() {
        // With no stored users, defaultUser becomes current and is both listed and saved.
        // Otherwise the id saved by saveCurrentUserId is looked up, and defaultUser is used when
        // no user has it.
        if (users.size == 0) {
            currentUser = defaultUser
            users.add(currentUser)
            UserDao.insertUser(currentUser)
        } else {
            val savedId = getSavedUserId()
            var found = false
            for (user in users) {
                if (savedId == user.userId) {
                    currentUser = user
                    found = true
                    break
                }
            }
            if (!found) {
                currentUser = defaultUser
            }
        }

        //重置所有的用户锁屏状态
        users.forEach {
            // Every user starts locked again after a restore, whichever one is current.
            it.unlocked = false
        }
    }

    fun updateGesturePassword(password: String) {
        gestureUser.tag = password
        UserDao.updateUser(gestureUser)
    }

    fun renameUser(user: UserItem, userName: String) {
        user.name = userName
        UserDao.updateUser(user)
    }

    fun removeUser(user: UserItem) {
        users.remove(user)
    }

}
