/*
 * Keeps the current user's cloned apps in memory in sort order, writes each change to AppDao, and
 * lists the device's launchable apps to clone from. AppListManager holds the shared list. load
 * fills it, and the grid adapter keeps the very object that getAll returns, so saveInstalledApps,
 * moveApp and remove change it in place for the adapter to see. AppManager itself only forwards
 * the popup's shortcut and uninstall requests to the ItemBinder that setBinder stored, so
 * setBinder must run first or those requests do nothing.
 */
package com.mobile.safespace.business

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.mobile.safespace.App
import com.mobile.safespace.adapter.AppGridHolder
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.model.AppItem
import com.mobile.safespace.model.LocalAppInfo
import com.mobile.safespace.model.VersionInfo
import com.mobile.safespace.utils.PrefsStore
import com.mobile.safespace.utils.StoragePaths
import com.mobile.safespace.view.gridview.ItemMover
import java.io.File
import java.io.FileOutputStream

/**
 * Hands the drag popup's actions to the binder that Home set: they only ask (Home shows the
 * shortcut or uninstall dialog); AppListManager does the change once a dialog is confirmed.
 */
class AppManager private constructor() {

    fun requestShortcut(holder: AppGridHolder) {
        AppListManager.binder?.onShortcut(holder)
    }

    fun requestUninstall(appInfo: AppItem) {
        AppListManager.binder?.onUninstall(appInfo)
    }

    /**
     * The current user's apps in sort order, and the device's launchable apps they are cloned from.
     */
    object AppListManager {
        private val apps = ArrayList<AppItem>()
        private var deviceApps: List<LocalAppInfo>? = null
        /**
         * Read from the "white_list" prefs once, on first use; every stored value must be a
         * Boolean for the cast to pass, and later pref changes don't reach this map.
         */
        private val whiteListApps: HashMap<String, Boolean> by lazy {
            HashMap<String, Boolean>().apply {
                PrefsStore.getAll("white_list").forEach { (key, value) -> put(key, value as Boolean) }
            }
        }
        internal var binder: ItemBinder? = null
            private set

        fun setBinder(binder: ItemBinder) {
            this.binder = binder
        }

        /**
         * Refills the same list object rather than replacing it, because the adapter holds that
         * object through getAll.
         */
        fun load(items: List<AppItem>) {
            apps.clear()
            apps.addAll(items)
        }

        /** The list object the grid adapter keeps. */
        fun getAll(): MutableList<AppItem> = apps

        fun getInstalledApps(): List<AppItem> = apps

        /**
         * Queries the package manager on the first call only and keeps the result, since
         * deviceApps is set nowhere else; Synchronized makes a second concurrent first call wait
         * for that one query.
         */
        @Synchronized
        fun getDeviceApps(): List<LocalAppInfo> {
            return deviceApps ?: readDeviceApps().also { deviceApps = it }
        }

        fun preload() {
            getDeviceApps()
        }

        private fun readDeviceApps(): List<LocalAppInfo> {
            val pm = App.instance.packageManager
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // Starts from the activities that show in the launcher; an app with two such
            // activities gives two entries, which distinctBy reduces to one, and this app's own
            // package is left out.
            return pm.queryIntentActivities(launcher, 0)
                    .map { it.activityInfo.applicationInfo }
                    .filter { it.packageName != App.instance.packageName }
                    .distinctBy { it.packageName }
                    .map {
                        val info = pm.getPackageInfo(it.packageName, 0)
                        LocalAppInfo(it.packageName, it.loadIcon(pm), it.sourceDir, it.loadLabel(pm).toString(),
                                info.versionCode, info.versionName)
                    }
        }

        /**
         * Stores each app for the user (checked is the pending mark), after the user's last one, with
         * its icon as a PNG file; the current user's list gets them too.
         */
        fun saveInstalledApps(localApps: List<LocalAppInfo>, userId: Int, checked: Boolean) {
            // New apps are numbered after the user's highest stored order: with orders 0, 1 and 2
            // stored, the first new app gets 3, and a user with no apps starts at 0.
            var sortOrder = (AppDao.getAppsByUser(userId).map { it.sortOrder }.maxOrNull() ?: -1) + 1
            for (localApp in localApps) {
                val item = AppItem(localApp)
                item.userId = userId
                item.checked = checked
                item.sortOrder = sortOrder++
                item.iconPath = saveIcon(localApp.drawable, "${localApp.packageName}_$userId.png")
                // The row id from AppDao is kept on the item so moveApp can address the row later.
                item.id = AppDao.insertAppInfo(item)
                // Apps saved for another user are stored but not added, since the list holds only
                // the current user's apps.
                if (userId == UserManager.currentUser.userId) {
                    apps.add(item)
                }
            }
        }

        private fun saveIcon(drawable: Drawable, fileName: String): String? {
            // A drawable with no intrinsic size, such as a plain color, reports -1, so 96 px is
            // used for that side.
            val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 96
            val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 96
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(bitmap))
            // The name joins the package and the user id, so one package cloned for two users
            // keeps two icon files.
            val file = File(StoragePaths.getSaveImageDir(), fileName)
            return try {
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                file.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /** Moves the app and stores every sort order that changed. */
        fun moveApp(from: Int, to: Int) {
            // After the move each item's index is its new sort order, and only rows whose order
            // differs are written, so a move within positions 1 to 4 rewrites at most those four
            // rows.
            ItemMover.moveItem(apps, from, to)
            apps.forEachIndexed { index, item ->
                if (item.sortOrder != index) {
                    item.sortOrder = index
                    AppDao.updateAppOrder(item.id, index)
                }
            }
        }

        /** Clears the pending mark. */
        fun unselect(item: AppItem) {
            item.checked = false
            AppDao.updateAppChecked(item)
        }

        fun remove(item: AppItem) {
            apps.remove(item)
        }

        /** Stores the device's version and apk path of each stored package that was updated. */
        fun refreshApps() {
            val pm = App.instance.packageManager
            // A stored package that is no longer on the device throws NameNotFoundException and is
            // skipped.
            for (stored in AppDao.getPackages()) {
                val info = try {
                    pm.getPackageInfo(stored.packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    continue
                }
                val device = VersionInfo(stored.packageName, info.versionCode, info.versionName)
                // Compared through VersionInfo's equals; only a difference is written, with the
                // device's apk path put in label first.
                if (device != stored) {
                    device.label = info.applicationInfo.sourceDir
                    AppDao.updatePackageInfo(device)
                }
            }
        }

        /**
         * Returns the map itself, so a change made by one caller is seen by every other caller.
         */
        fun getWhiteList(): HashMap<String, Boolean> = whiteListApps
    }

    companion object {
        private val instance = AppManager()

        fun getInstance() = instance
    }
}
