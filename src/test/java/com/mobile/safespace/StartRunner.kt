/*
 * Resolves an intent from the start system property, builds and sets up that activity under
 * Robolectric, lets the main looper run two seconds, then prints the title, the visible view tree,
 * any showing dialog and whether the activity is finishing. print walks the tree depth first with
 * one fixed indent, writing a line for each visible text view that has text and for each adapter
 * view with its cell count. Nothing is asserted, so the run fails only through an exception, for
 * example a name that matches no manifest activity.
 */
package com.mobile.safespace

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The start command (README), kept out of the default test run: the host creates App from the
 * manifest, then starts the activity that -Dstart names (default: the launcher) and prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartRunner {

    @Test
    fun start() {
        val app = TestSupport.app
        val name = System.getProperty("start").orEmpty()
        // An empty or missing property means the launcher activity; getLaunchIntentForPackage
        // gives null when the manifest declares no launcher, and the !! then throws.
        val intent = if (name.isEmpty()) {
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        } else {
            val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
            // A full class name or just its simple name matches: -Dstart=HomeActivity finds
            // com.mobile.safespace.activity.HomeActivity through the ending ".HomeActivity"; when
            // several match, the first in manifest order wins.
            val found = activities.firstOrNull { it.name == name || it.name.endsWith(".$name") }
                    ?: error("no activity $name in the manifest")
            Intent().setClassName(app, found.name)
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Two seconds of looper time lets messages the activity posted during setup run before
        // printing, including delayed ones due within that time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        println("== ${type.simpleName}: title \"${activity.title}\"")
        print(activity.window.decorView, "   ")
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("== open dialog")
            print(dialog.window!!.decorView, "   ")
        }
        if (activity.isFinishing) println("== the activity is finishing")
    }

    private fun print(view: View, indent: String) {
        // Visibility is checked before recursing, so a hidden or gone view is skipped together
        // with all of its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        // An adapter view is also a ViewGroup, so after its count line the recursion below still
        // prints the text of the cells already laid out.
        if (view is AdapterView<*>) println("$indent${view.javaClass.simpleName}: ${view.count} cells")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), indent) }
    }
}
