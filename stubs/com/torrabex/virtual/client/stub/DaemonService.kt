/* Stand-in for the virtual-app engine's daemon service, which keeps the engine's process alive. */
package com.torrabex.virtual.client.stub

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

class DaemonService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent): IBinder? = null

    companion object {
        @JvmStatic
        fun startup(context: Context) {
            context.startService(Intent(context, DaemonService::class.java))
        }
    }
}
