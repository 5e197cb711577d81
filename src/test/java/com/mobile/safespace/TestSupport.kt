/*
 * Shared setup for the Robolectric tests: deviceApps registers fake launchable packages whose APK
 * files exist in the cache directory, saveApps stores some of them in a user's saved list, and
 * waitUntil and rotatesAfterDestroy drive the main looper by hand. Tests call deviceApps first,
 * since saveApps only finds packages that AppManager reports among the device apps, and the
 * virtual installs in other tests read the cache paths deviceApps writes.
 */
package com.mobile.safespace

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import com.mobile.safespace.business.AppManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** The device the tests run on: launchable apps with real APK files, and waiting for the app's threads. */
object TestSupport {
    /**
     * Read on each access, so every test gets the application Robolectric created for that test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun deviceApps(vararg packages: String) {
        val pm = shadowOf(app.packageManager)
        for (name in packages) {
            // Only two bytes are written, not a whole APK; VirtualCore.packageNameOf falls back to
            // the installed ApplicationInfo whose sourceDir equals this path to name the package.
            val apk = File(app.cacheDir, "$name.apk").apply { writeBytes(byteArrayOf(0x50, 0x4b)) }
            pm.installPackage(PackageInfo().apply {
                packageName = name
                versionCode = 1
                versionName = "1.0"
                applicationInfo = ApplicationInfo().apply {
                    packageName = name
                    sourceDir = apk.path
                    // The label is the last name segment: com.example.mail shows as mail, which
                    // WhiteListTest relies on to map a row's name back to its package.
                    nonLocalizedLabel = name.substringAfterLast('.')
                }
            })
            // Each package gets one activity, <package>.Main, with a MAIN/LAUNCHER filter so
            // launch intent queries for the package find it.
            val main = ComponentName(name, "$name.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /** Saves these device apps in the user's list, as the guide and Add apps do. */
    fun saveApps(userId: Int, checked: Boolean, vararg packages: String) {
        val apps = AppManager.AppListManager.getDeviceApps().filter { it.packageName in packages }
        AppManager.AppListManager.saveInstalledApps(apps, userId, checked)
    }

    /**
     * Starts a screen whose animation frames run only as the clock moves (not all at once), closes
     * it early, then tells whether the view's rotation still changes.
     */
    fun rotatesAfterDestroy(viewId: Int, start: () -> ActivityController<out Activity>): Boolean {
        // With the choreographer paused, frame callbacks run only as the looper clock advances, so
        // each 250 ms idle below moves an animation forward by a known amount instead of finishing
        // it at once.
        ShadowChoreographer.setPaused(true)
        val controller = start()
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        val view = controller.get().findViewById<View>(viewId)
        controller.pause().stop().destroy()
        // The angle right after destroy is the baseline; any change over the next 250 ms means an
        // animation kept running on the destroyed screen.
        val angle = view.rotation
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        return view.rotation != angle
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Gives up with IllegalStateException after ten seconds of wall-clock time, checked
            // before each round.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives background threads real time to finish and post their results
            // before the next idle.
            Thread.sleep(10)
        }
    }
}
