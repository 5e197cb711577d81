/*
 * Starts the virtual engine as soon as the base context is attached, then in onCreate stores the
 * Application statically and runs setup based on the process role that the engine reports. The
 * main process restores the current user and starts the SDK with MultiService's class name. Server
 * and virtual-app processes get a crash reporter and ServerProcessSetup. Every process then
 * registers VirtualProcessSetup. The role checks in onCreate run after startup has been called in
 * attachBaseContext.
 */
package com.mobile.safespace

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.service.MultiService
import com.torrabex.SdkInitializer
import com.torrabex.virtual.client.core.CrashHandler
import com.torrabex.virtual.client.core.VirtualCore
import com.torrabex.virtual.client.hook.proxies.am.HCallbackStub

class App : MultiDexApplication() {
    /**
     * Sends uncaught exceptions to Crashlytics; it is installed only for server and virtual-app
     * processes.
     */
    object CrashReporter : CrashHandler {
        override fun handleUncaughtException(thread: Thread?, throwable: Throwable?) {
            Crashlytics.logException(throwable)
        }
    }

    companion object {
        /**
         * Assigned first in onCreate, so reading it earlier throws
         * UninitializedPropertyAccessException; adapters use it as a context.
         */
        lateinit var instance: Application
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Any Throwable from startup is discarded, so attaching the base context still completes.
        try {
            VirtualCore.get().startup(base)
        } catch (e: Throwable) {
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        if (VirtualCore.get().isMainProcess) {
            UserManager.restoreCurrentUser()
            SdkInitializer.init(this, MultiService::class.java.name, true, true)
        }
        // These processes call initialize twice, once with ServerProcessSetup here and once with
        // VirtualProcessSetup below.
        if (VirtualCore.get().isServerProcess || VirtualCore.get().isVAppProcess) {
            VirtualCore.get().setCrashHandler(CrashReporter)
            VirtualCore.get().initialize(ServerProcessSetup())
        }
        VirtualCore.get().initialize(VirtualProcessSetup())
    }

    class VirtualProcessSetup : VirtualCore.VirtualInitializer() {
        override fun onVirtualProcess() {
            // Injection is attempted only when the stub reports a bad environment, and any
            // Throwable it raises is dropped.
            if (HCallbackStub.getDefault().isEnvBad) {
                try {
                    HCallbackStub.getDefault().inject()
                } catch (e: Throwable) {

                }
            }
        }
    }

    class ServerProcessSetup : VirtualCore.VirtualInitializer() {
        override fun onServerProcess() {
            // Adds six fixed outside package names to the engine's visible-outside set.
            VirtualCore.get().apply {
                addVisibleOutsidePackage("com.tencent.mobileqq")
                addVisibleOutsidePackage("com.tencent.mobileqqi")
                addVisibleOutsidePackage("com.tencent.minihd.qq")
                addVisibleOutsidePackage("com.tencent.qqlite")
                addVisibleOutsidePackage("com.tencent.mm")
                addVisibleOutsidePackage("com.tencent.tmgp.sgame")
            }
        }
    }
}
