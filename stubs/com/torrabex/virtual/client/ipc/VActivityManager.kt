/*
 * Stand-in for the virtual-app engine's activity manager: keeps which cloned apps run for which
 * user, and sends the broadcasts that the engine sends when an app's process is created and when
 * its activity resumes.
 */
package com.torrabex.virtual.client.ipc

import android.content.Intent
import com.torrabex.virtual.client.core.VirtualCore

class VActivityManager private constructor() {
    private val running = HashSet<Pair<String, Int>>()
    private var whiteList: List<String> = emptyList()

    /**
     * Launches nothing in this stub: it records the package as running for the user, passes the
     * stored UI callback its open event and broadcasts the resume action, returning 0, or -1 when
     * the intent names no package.
     */
    fun startActivity(intent: Intent, userId: Int): Int {
        val packageName = intent.`package` ?: intent.component?.packageName ?: return -1
        synchronized(running) { running.add(Pair(packageName, userId)) }
        VirtualCore.get().takeUiCallback(intent)?.onAppOpened(packageName, userId)
        broadcast("activity.resume", packageName)
        return 0
    }

    fun initProcess(packageName: String, processName: String, userId: Int) {
        if (VirtualCore.get().isAppInstalledAsUser(userId, packageName)) {
            synchronized(running) { running.add(Pair(packageName, userId)) }
            broadcast("application.create", packageName)
        } else {
            broadcast("application.create.error", packageName)
        }
    }

    fun isAppRunning(packageName: String, userId: Int): Boolean =
        synchronized(running) { running.contains(Pair(packageName, userId)) }

    fun killAllApps() {
        synchronized(running) { running.removeAll { it.first !in whiteList } }
    }

    fun setProcessWhiteList(list: List<String>) {
        whiteList = ArrayList(list)
    }

    private fun broadcast(action: String, packageName: String) {
        VirtualCore.get().context?.sendBroadcast(Intent(action).putExtra("package_name", packageName))
    }

    companion object {
        private val manager = VActivityManager()

        @JvmStatic
        fun get(): VActivityManager = manager
    }
}
