/*
 * Checks what application start-up leaves behind under Robolectric, where getting the application
 * runs App's creation before the test body. It asserts the App singleton, a single stored default
 * user, the context handed to SdkInitializer and the first queued service start, then checks that
 * the process-name lookup still returns a name under a locale with non-ASCII digits.
 */
package com.mobile.safespace

import android.content.Intent
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.db.UserDao
import com.mobile.safespace.service.MultiService
import com.torrabex.SdkInitializer
import com.torrabex.alive.KeepAliveService
import com.torrabex.util.ProcessUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.Robolectric
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstStartStoresTheDefaultUserAndStartsTheSdkInTheMainProcess() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app, App.instance)
        assertEquals("SafeSpace", UserManager.currentUser.name)
        assertEquals(listOf("SafeSpace"), UserDao.getUsers().map { it.name })
        assertEquals(app, SdkInitializer.applicationContext)
        // nextStartedService pops the oldest queued start, so this is the first service App asked
        // for: KeepAliveService, told through an extra which class to run.
        val started = shadowOf(app).nextStartedService
        assertEquals(KeepAliveService::class.java.name, started.component!!.className)
        assertEquals(MultiService::class.java.name, started.getStringExtra("service_class_name"))

        // The /proc path keeps ASCII digits under a locale that has other digits.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("fa"))
        try {
            assertTrue(ProcessUtil.getProcessName(ProcessHandle.current().pid().toInt()).isNotEmpty())
        } finally {
            // Restored in finally because the default locale is JVM-wide and would otherwise leak
            // into later tests.
            Locale.setDefault(locale)
        }
    }
}
