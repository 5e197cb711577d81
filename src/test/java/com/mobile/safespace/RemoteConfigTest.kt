/*
 * Checks RemoteConfigHelper's defaults and which values change once a fetch is activated, together
 * with how UpdatePolicy reads the version code.
 */
package com.mobile.safespace

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mobile.safespace.dialog.UpdatePolicy
import com.torrabex.config.RemoteConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    @Test
    fun defaultsAreReadUntilFetchedValuesAreActivated() {
        assertEquals(1L, RemoteConfigHelper.getVersionCode())
        assertEquals(3L, RemoteConfigHelper.getPraiseAppsDays())
        assertEquals(listOf(1, 2), RemoteConfigHelper.getAdsPriority())
        assertTrue(RemoteConfigHelper.isAdsEnabled())

        RemoteConfigHelper.fetchRemoteConfig()
        // With no file set, the fetch brings nothing new; the short wait lets it finish before the
        // version check.
        Thread.sleep(200)
        assertFalse(UpdatePolicy.needsForcedUpdate())

        val remote = File.createTempFile("remote", ".properties").apply { writeText("version_code=7\nads_priority=2\n") }
        // The fetch reads its values from the file named by this system property.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, remote.path)
        RemoteConfigHelper.fetchRemoteConfig()
        TestSupport.waitUntil { RemoteConfigHelper.getVersionCode() == 7L }
        assertEquals(listOf(2), RemoteConfigHelper.getAdsPriority())
        // The praise days value is not in the file, so its default of 3 stays.
        assertEquals(3L, RemoteConfigHelper.getPraiseAppsDays())
        // Version 7 from the fetch makes a forced update needed, while the plain update flag stays
        // off.
        assertTrue(UpdatePolicy.needsForcedUpdate())
        assertFalse(UpdatePolicy.isUpdateEnabled())
    }
}
