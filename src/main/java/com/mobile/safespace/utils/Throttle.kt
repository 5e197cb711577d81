/*
 * Runs a block only when more than 1000 ms of uptime have passed since the last allowed run, with
 * one timer shared by all callers: calls at 5000, 5800 and 6001 ms run, skip and run.
 */
package com.mobile.safespace.utils

import android.os.SystemClock

object Throttle {

    private var lastRunTime: Long = 0

    fun runThrottled(block: () -> Unit) {
        val now = SystemClock.uptimeMillis()
        if (now - lastRunTime > 1000) {
            lastRunTime = SystemClock.uptimeMillis()
            block()
        }
    }

}
