/*
 * Stand-in for the virtual-app engine's VirtualCore (the engine itself is not rebuilt here): one
 * process, the main one, and plain in-memory bookkeeping of the packages installed in the virtual
 * space and of the users that hold each of them.
 */
package com.torrabex.virtual.client.core

import android.content.Context
import android.content.Intent
import com.torrabex.virtual.remote.InstallResult
import java.io.File

class VirtualCore private constructor() {

    abstract class VirtualInitializer {
        open fun onMainProcess() {}
        open fun onVirtualProcess() {}
        open fun onServerProcess() {}
    }

    interface UiCallback {
        fun onAppOpened(packageName: String, userId: Int)
    }

    var context: Context? = null
        private set
    /**
     * Fixed in this stub: only the main-process flag is true, so initialize only ever calls
     * onMainProcess, while the engine this imitates also runs server and virtual-app processes and
     * tells which one it is in.
     */
    val isMainProcess: Boolean get() = true
    val isServerProcess: Boolean get() = false
    val isVAppProcess: Boolean get() = false

    var crashHandler: CrashHandler? = null
        private set
    private val visibleOutsidePackages = HashSet<String>()
    /** package name to the ids of the users that have it */
    private val packages = HashMap<String, MutableSet<Int>>()
    private val uiCallbacks = HashMap<Intent, UiCallback?>()

    fun startup(context: Context?) {
        this.context = context
    }

    fun setCrashHandler(handler: CrashHandler) {
        crashHandler = handler
    }

    fun initialize(initializer: VirtualInitializer) {
        when {
            isServerProcess -> initializer.onServerProcess()
            isVAppProcess -> initializer.onVirtualProcess()
            isMainProcess -> initializer.onMainProcess()
        }
    }

    fun addVisibleOutsidePackage(packageName: String) {
        visibleOutsidePackages.add(packageName)
    }

    /**
     * Succeeds for an existing APK file whose package PackageManager can name; the package is then
     * installed for the owner, user 0.
     */
    fun installPackage(apkPath: String, flags: Int): InstallResult {
        val packageName = (if (File(apkPath).isFile) packageNameOf(apkPath) else null)
            ?: return InstallResult(null, false, "not an installable apk: $apkPath")
        synchronized(packages) { packages.getOrPut(packageName) { HashSet() }.add(0) }
        return InstallResult(packageName, true, null)
    }

    private fun packageNameOf(apkPath: String): String? {
        val pm = context?.packageManager ?: return null
        val archive = try {
            pm.getPackageArchiveInfo(apkPath, 0)?.packageName
        } catch (e: Exception) {
            null
        }
        return archive ?: pm.getInstalledApplications(0).firstOrNull { it.sourceDir == apkPath }?.packageName
    }

    fun isAppInstalled(packageName: String): Boolean = synchronized(packages) { packages.containsKey(packageName) }

    fun isAppInstalledAsUser(userId: Int, packageName: String): Boolean =
        synchronized(packages) { packages[packageName]?.contains(userId) == true }

    fun installPackageAsUser(userId: Int, packageName: String): Boolean =
        synchronized(packages) { packages[packageName]?.add(userId) != null }

    fun uninstallPackageAsUser(packageName: String, userId: Int): Boolean =
        synchronized(packages) { packages[packageName]?.remove(userId) == true }

    fun uninstallPackage(packageName: String): Boolean = synchronized(packages) { packages.remove(packageName) != null }

    fun getLaunchIntent(packageName: String, userId: Int): Intent? {
        if (!isAppInstalledAsUser(userId, packageName)) return null
        return context?.packageManager?.getLaunchIntentForPackage(packageName)
    }

    fun setUiCallback(intent: Intent, callback: UiCallback?) {
        synchronized(uiCallbacks) { uiCallbacks[intent] = callback }
    }

    fun takeUiCallback(intent: Intent): UiCallback? = synchronized(uiCallbacks) { uiCallbacks.remove(intent) }

    fun getLaunchProcessName(packageName: String, userId: Int): String {
        return context?.packageManager?.getLaunchIntentForPackage(packageName)?.component?.let {
            context!!.packageManager.getActivityInfo(it, 0).processName
        } ?: packageName
    }

    companion object {
        private val core = VirtualCore()

        @JvmStatic
        fun get(): VirtualCore = core
    }
}
