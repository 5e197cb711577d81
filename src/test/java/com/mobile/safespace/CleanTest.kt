/*
 * Drives AccelerateActivity's clean. Two apps are installed into the virtual space, their
 * processes are started for user 0, and one of them is whitelisted. Gaining window focus starts
 * the clean; the test polls until the non-whitelisted process is gone, then advances the main
 * looper so the activity closes itself.
 */
package com.mobile.safespace

import com.mobile.safespace.activity.AccelerateActivity
import com.mobile.safespace.business.VirtualAppManager
import com.torrabex.virtual.client.ipc.VActivityManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CleanTest {

    @Test
    fun cleanKillsTheRunningAppsButTheWhiteListedOneAndCloses() {
        TestSupport.deviceApps("com.example.mail", "com.example.chat")
        for (name in listOf("com.example.mail", "com.example.chat")) {
            VirtualAppManager.install(TestSupport.app.cacheDir.path + "/$name.apk")
            VirtualAppManager.prepareProcess(name, 0)
        }
        // Only the whitelisted package must survive the clean.
        VActivityManager.get().setProcessWhiteList(listOf("com.example.chat"))

        val controller = Robolectric.buildActivity(AccelerateActivity::class.java).setup()
        controller.windowFocusChanged(true)
        // The kill is not done by the time focus is delivered, so the process state is polled.
        TestSupport.waitUntil { !VActivityManager.get().isAppRunning("com.example.mail", 0) }
        assertTrue(VActivityManager.get().isAppRunning("com.example.chat", 0))

        // Four seconds of main-looper time let the delayed close run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertTrue(controller.get().isFinishing)
        assertFalse(VActivityManager.get().isAppRunning("com.example.mail", 0))
        // TestSupport.rotatesAfterDestroy must report false for the rocket background of a second,
        // freshly focused activity.
        assertFalse(TestSupport.rotatesAfterDestroy(R.id.img_rocket_bg) {
            Robolectric.buildActivity(AccelerateActivity::class.java).setup().also { it.get().onWindowFocusChanged(true) }
        })
    }
}
