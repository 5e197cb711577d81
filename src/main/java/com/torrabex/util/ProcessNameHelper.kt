/*
 * Finds the name of the process the code runs in, first from the system's list of running
 * processes, then from ProcessUtil.
 */
package com.torrabex.util

import android.app.ActivityManager
import android.content.Context

object ProcessNameHelper {

    /**
     * This process's name from ActivityManager's running processes, matched by pid, else what
     * /proc says (ProcessUtil).
     */
    fun getCurrentProcessName(): String {
        val pid = android.os.Process.myPid()
        try {
            // currentApplication is a static method of a hidden class, so it is reached by
            // reflection with a null receiver; any failure falls through to ProcessUtil.
            val context = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Context
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // runningAppProcesses may be null, and a pid missing from the list also falls through.
            manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.let { return it.processName }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ProcessUtil.getProcessName(pid)
    }
}
