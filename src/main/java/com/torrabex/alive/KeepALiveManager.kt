/*
 * Keeps a PixelActivity on screen while the device is locked. The LockReceiver set up by
 * registerLockReceiver starts the activity when the screen turns off and finishes it when the user
 * unlocks. Finishing uses the reference passed to setKeepLiveActivity, so the activity and the
 * receiver must both work through the one object returned by getInstance. KeepAliveInnerService
 * enters the foreground with a notification, leaves it at once and then stops itself.
 */
package com.torrabex.alive

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.torrabex.R

class KeepALiveManager {
    private var keepLiveActivity: PixelActivity? = null
    private var lockReceiver: LockReceiver? = null

    fun setKeepLiveActivity(activity: PixelActivity) {

        Log.d("ctr_alive", "KeepALiveManager setKeepLiveActivity")
        this.keepLiveActivity = activity
    }

    /**
     * Screen-off starts the pixel activity, and user-present (the keyguard has been passed)
     * finishes it; each call creates a new receiver and overwrites the field.
     */
    fun registerLockReceiver(context: Context) {
        this.lockReceiver = LockReceiver()
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        context.registerReceiver(this.lockReceiver, filter)
    }

    /**
     * Skipped when registerLockReceiver has not run, because lockReceiver is still null then.
     */
    fun unregisterLockReceiver(context: Context) {
        if (this.lockReceiver != null) {
            context.unregisterReceiver(this.lockReceiver)
        }
    }

    fun setServiceForeground(service: Service) {
        Log.e("zhangsan", "setServiceForeground sdk = ${Build.VERSION.SDK_INT}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {

            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required here because the receiver's context is not an activity,
     * and starting an activity from such a context without it throws.
     */
    private fun launchLiveActivity(context: Context) {
        Log.d("ctr_alive", "KeepALiveManager startLiveActivity")
        context.apply {
            startActivity(Intent(context, PixelActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    private fun finishLiveActivity() {
        // The field is cleared after finish, so the finished activity is not kept.
        if (this.keepLiveActivity != null) {
            Log.d("ctr_alive", "KeepALiveManager destroyLiveActivity")
            this.keepLiveActivity!!.finish()
            this.keepLiveActivity = null
        } else {
            Log.d("ctr_alive", "KeepALiveManager not activity to destroyLiveActivity")
        }
    }


    class KeepAliveInnerService : Service() {
        override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
            // The notification is removed again straight away, and stopSelf ends the service after
            // this single start. The id is shared with every other caller of getNotificationId.
            // From Android 8 on, a foreground notification without a channel crashes the app.
            val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // IMPORTANCE_MIN keeps the channel quiet, and creating a channel whose id already
                // exists does not add a second one.
                val channel = NotificationChannel("keep_alive", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN)
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
                Notification.Builder(this, channel.id).build()
            } else Notification()
            startForeground(getNotificationId(), notification)
            stopForeground(true)
            stopSelf()
            // Returns the Service default, which is START_STICKY unless the app runs in
            // compatibility mode.
            return super.onStartCommand(intent, flags, startId)
        }

        /**
         * Returning null means the service can only be started, not bound.
         */
        override fun onBind(intent: Intent): IBinder? {
            return null
        }
    }

    // Shows the pixel activity when the screen turns off and finishes it once the user unlocks
    inner class LockReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other action is ignored, so only these two broadcasts change the activity.
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    launchLiveActivity(context)
                }
                Intent.ACTION_USER_PRESENT -> {
                    finishLiveActivity()
                }
            }

        }
    }

    companion object {

        /**
         * Created eagerly with the companion, so every getInstance call returns this same object
         * and shares its activity and receiver fields.
         */
        private val instance = KeepALiveManager()

        fun getInstance() = instance


        /**
         * Private and never reassigned in this class, so every foreground start uses 1001.
         */
        private var notificationId = 1001

        private fun getNotificationId() = notificationId
    }
}
