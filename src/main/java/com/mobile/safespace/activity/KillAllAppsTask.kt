/*
 * Runnable that asks the virtual activity manager to kill all apps.
 */
package com.mobile.safespace.activity

import com.torrabex.virtual.client.ipc.VActivityManager

 internal object KillAllAppsTask : Runnable {
    override fun run() {
        VActivityManager.get().killAllApps()
    }
}
