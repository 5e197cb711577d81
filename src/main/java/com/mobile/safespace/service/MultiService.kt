/*
 * Starts the daemon service whenever a start command arrives, asks the system to restart it after
 * it is killed, and refuses binding.
 */
package com.mobile.safespace.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.torrabex.virtual.client.stub.DaemonService

class MultiService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        DaemonService.startup(this)
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? = null
}
