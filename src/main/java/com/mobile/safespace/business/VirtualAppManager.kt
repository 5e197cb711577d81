/*
 * Wraps the virtual environment's core, activity manager and user manager into one stateless
 * object for installing, removing and launching apps and creating users. Each method fetches the
 * singleton through get() on every call and forwards its arguments. To launch, it fetches the
 * launch intent for the package and user, attaches the UI callback to that intent, and then starts
 * it.
 */
package com.mobile.safespace.business

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.mobile.safespace.model.UserItem
import com.torrabex.virtual.client.core.VirtualCore
import com.torrabex.virtual.client.ipc.VActivityManager
import com.torrabex.virtual.os.VUserManager
import com.torrabex.virtual.remote.InstallResult

/**
 * description   svpp manager
 */
object VirtualAppManager {

    fun install(apkPath: String): InstallResult {
        return VirtualCore.get().installPackage(apkPath, 36)
    }

    fun isInstalled(packageName: String): Boolean {
        return VirtualCore.get().isAppInstalled(packageName)
    }

    fun installForUser(userId: Int, packageName: String): Boolean {
        return VirtualCore.get().installPackageAsUser(userId, packageName)
    }

    /**
     * The argument order here is packageName then userId, the reverse of installForUser.
     */
    fun uninstallForUser(packageName: String, userId: Int): Boolean {
        return VirtualCore.get().uninstallPackageAsUser(packageName, userId)
    }

    fun uninstall(packageName: String): Boolean {
        return VirtualCore.get().uninstallPackage(packageName)
    }

    fun launch(packageName: String, userId: Int, callback: VirtualCore.UiCallback?): Boolean {
        val intent = VirtualCore.get().getLaunchIntent(packageName, userId)
        if (intent != null) {
            // The callback is set on this intent before the intent is started.
            VirtualCore.get().setUiCallback(intent, callback)
            VActivityManager.get().startActivity(intent, userId)
            return true
        }
        // When there is no launch intent, the miss is logged at INFO level and false tells the
        // caller that nothing was started.
        Crashlytics.log(Log.INFO, "cpx", "$packageName has't preloadApplication intent.")
        return false
    }

    fun prepareProcess(packageName: String, userId: Int) {
        // The process name comes from the core for this package and user, and is passed on to
        // initProcess.
        val launchProcessName = VirtualCore.get().getLaunchProcessName(packageName, userId)
        VActivityManager.get().initProcess(packageName, launchProcessName, userId)
    }

    fun createUsers(users: List<UserItem>) {
        for (user in users) {
            // Ids that already have user info are skipped, so calling this again or passing
            // duplicate ids creates nothing twice; for example, a missing id 3 becomes "user3".
            if (VUserManager.get().getUserInfo(user.userId) == null) {
                VUserManager.get().createUserByUserId("user${user.userId}", user.userId, 19)
            }
        }
    }

    fun createUser(userItem: UserItem) {
        if (VUserManager.get().getUserInfo(userItem.userId) == null) {
            VUserManager.get().createUserByUserId("user${userItem.userId}", userItem.userId, 19)
        }
    }
}
