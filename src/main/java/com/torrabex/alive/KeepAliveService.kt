/*
 * Runs a sticky background service that registers KeepALiveManager's lock receiver for as long as
 * it lives, and starts a further service whose class name comes in the intent extras.
 */
package com.torrabex.alive

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

/**
 * Keeps the app's own service running: starts the service class that "service_class_name" names,
 * and opens the 1-pixel activity while the screen is off (KeepALiveManager's lock receiver).
 */
class KeepAliveService : Service() {

    companion object {
        fun start(context: Context, bundle: Bundle) {
            context.startService(Intent(context, KeepAliveService::class.java).putExtras(bundle))
        }
    }

    override fun onCreate() {
        super.onCreate()
        KeepALiveManager.getInstance().registerLockReceiver(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // When the system restarts a sticky service the intent is null, so no further service is
        // started then.
        intent?.getStringExtra("service_class_name")?.let {
            startService(Intent().setClassName(this, it))
        }
        return START_STICKY
    }

    override fun onDestroy() {
        // Unregisters what onCreate registered.
        KeepALiveManager.getInstance().unregisterLockReceiver(this)
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? = null
}
