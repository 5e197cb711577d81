/*
 * Sets up the SDK once, in the app's main process only. The process counts as main when either
 * process-name lookup matches the package name. It then stores the application context for later
 * use, optionally starts analytics, and optionally starts the keep-alive service, passing the
 * service class name in a Bundle.
 */
package com.torrabex

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.torrabex.ads.AnalyticsInitializer
import com.torrabex.alive.KeepAliveService
import com.torrabex.util.ProcessNameHelper
import com.torrabex.util.ProcessUtil

object SdkInitializer {
    /**
     * lateinit, so reading it before init has run in the main process throws
     * UninitializedPropertyAccessException.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var applicationContext: Context

    fun init(application: Application, keepAliveServiceClassName: String?, initKeepAlive: Boolean, initAnalytics: Boolean) {
        val applicationContext = application.applicationContext
        val processName = ProcessNameHelper.getCurrentProcessName()

        /**
         * 只允许在主进程初始化
         */
        if (processName == applicationContext.packageName || applicationContext.packageName == ProcessUtil.getProcessName(android.os.Process.myPid())) {
            this.applicationContext = applicationContext

            if (initAnalytics){
                AnalyticsInitializer.initialize(applicationContext)
            }

            if (initKeepAlive) {
                // Turning on keep-alive without a class name fails here. By this point the context
                // is already stored and analytics may already have started.
                keepAliveServiceClassName
                    ?: throw  IllegalArgumentException("serviceClassName must be not null.")
                KeepAliveService.start(applicationContext, Bundle().apply {
                    // The key under which KeepAliveService finds the class name.
                    putString("service_class_name", keepAliveServiceClassName)
                })
            }
        }
    }
}
