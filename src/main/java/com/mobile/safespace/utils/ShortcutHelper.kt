package com.mobile.safespace.utils

import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.support.annotation.RequiresApi
import com.mobile.safespace.App
import com.mobile.safespace.activity.WelcomeActivity
import com.mobile.safespace.model.AppItem

/**
 * Creates and removes home-screen shortcuts that reopen WelcomeActivity with extras naming an app.
 * Older launchers are reached through the INSTALL_SHORTCUT and UNINSTALL_SHORTCUT broadcasts,
 * while addPinnedShortcut uses ShortcutManager on Android O and later. buildLaunchIntent supplies
 * the intent that addLegacyShortcut wraps; addPinnedShortcut builds an equivalent intent itself.
 * Icons can optionally be rescaled to the launcher icon size first.
 */
object ShortcutHelper {

    /**
     * WelcomeActivity receives "from_shortcut" = true plus the app's id, package name, user id and
     * name; FLAG_ACTIVITY_NEW_TASK lets the intent start the activity from a context outside any
     * task.
     */
    fun buildLaunchIntent(appItem: AppItem): Intent {
        val shortcutIntent = Intent(Intent.ACTION_MAIN)
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        shortcutIntent.setClass(App.instance.applicationContext, WelcomeActivity::class.java)
        shortcutIntent.putExtra("from_shortcut", true)
        shortcutIntent.putExtra("app_id", appItem.id)
        shortcutIntent.putExtra("app_package_name", appItem.packageName)
        shortcutIntent.putExtra("app_user_id", appItem.userId)
        shortcutIntent.putExtra("app_name", appItem.name)
        shortcutIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return shortcutIntent

    }

    /**
     * The intent goes in as EXTRA_SHORTCUT_INTENT and iconText as the label. When "duplicate" is
     * false, the launcher is asked not to add a second identical shortcut. Because this is a
     * one-way broadcast, success is never reported back.
     */
    fun addLegacyShortcut(intent: Intent,
                          iconText: String,
                          bitmap: Bitmap,
                          allowDuplicate: Boolean = false,
                          forceScaleIcon: Boolean = false) {

        val addIntent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, iconText)
        if (forceScaleIcon) {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaleIcon(bitmap))
        } else {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
        }
        addIntent.putExtra("duplicate", allowDuplicate)
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
        App.instance.applicationContext.sendBroadcast(addIntent)

    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun addPinnedShortcut(context: Context,
                          bitmap: Bitmap,
                          appItem: AppItem,
                          forceScaleIcon: Boolean = false) {
        val mShortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
        // When the launcher cannot pin shortcuts, the method does nothing and reports nothing.
        if (mShortcutManager.isRequestPinShortcutSupported) {
            val intent = Intent(context, WelcomeActivity::class.java)
            intent.action = Intent.ACTION_MAIN
            intent.putExtra("from_shortcut", true)
            intent.putExtra("app_id", appItem.id)
            intent.putExtra("app_package_name", appItem.packageName)
            intent.putExtra("app_user_id", appItem.userId)
            intent.putExtra("app_name", appItem.name)
            val icon1 = if (forceScaleIcon) scaleIcon(bitmap) else bitmap
            // The shortcut id joins package name and user id, so "com.example.app" with user 10
            // gives "com.example.app10"; the same app under different users gets distinct ids.
            val pinShortcutInfo = ShortcutInfo.Builder(context,
                    "${appItem.packageName}${appItem.userId}").setIcon(
                    Icon.createWithBitmap(icon1))
                    .setShortLabel(appItem.name)
                    .setIntent(intent)
                    .build()
            // The PendingIntent only supplies the callback IntentSender that requestPinShortcut
            // fires after pinning; its empty Intent carries no data.
            val shortcutCallbackIntent = PendingIntent.getBroadcast(context, /* request code */ 0,
                    Intent(), /* flags */ PendingIntent.FLAG_UPDATE_CURRENT)
            mShortcutManager.requestPinShortcut(pinShortcutInfo, shortcutCallbackIntent.intentSender)
        }
    }

    /**
     * Removal sends the label and a launcher intent aimed at WelcomeActivity, built without the
     * app extras that buildLaunchIntent adds; iconText must equal the name used when adding.
     */
    fun removeLegacyShortcut(iconText: String) {
        val applicationContext = App.instance.applicationContext
        val shortcut = Intent("com.android.launcher.action.UNINSTALL_SHORTCUT")

        val shortcutIntent = Intent(Intent.ACTION_MAIN)
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        shortcutIntent.setClass(applicationContext, WelcomeActivity::class.java)
        shortcut.apply {
            putExtra(Intent.EXTRA_SHORTCUT_NAME, iconText)
            putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
        }

        applicationContext.sendBroadcast(shortcut)
    }

    /**
     * The target side is the larger of the platform app_icon_size and the launcher's large icon
     * size. For example, 144 px and 192 px give a 192 x 192 bitmap. Scaling is unfiltered and
     * ignores the source aspect ratio.
     */
    private fun scaleIcon(bitmap: Bitmap): Bitmap {
        val context = App.instance.applicationContext
        val shortcutIconSize = context.resources.getDimension(
                android.R.dimen.app_icon_size).toInt()
        var iconSize = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            iconSize = getLauncherIconSize()
        }
        if (iconSize <= shortcutIconSize) {
            iconSize = shortcutIconSize
        }
        return Bitmap.createScaledBitmap(bitmap, iconSize,
                iconSize, false)
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun getLauncherIconSize(): Int {
        val systemService = App.instance.applicationContext.getSystemService(
                Context.ACTIVITY_SERVICE)
        val am: ActivityManager = systemService as ActivityManager
        return am.launcherLargeIconSize
    }
}
