/*
 * Handles broadcasts from notification actions and from boot by switching on the intent action.
 * One action stops SignalListenerService and cancels its notification, and another opens
 * MainActivity. Boot starts MainActivity when an auto-start preference is set, a signal update is
 * only logged, and other actions do nothing. The companion helpers send explicit broadcasts to
 * this class with the matching action strings, so callers reach onReceive without building intents
 * themselves.
 */
package com.velmeza.eanexus.utils

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.velmeza.eanexus.MainActivity
import com.velmeza.eanexus.services.SignalListenerService

class NotificationActionReceiver : BroadcastReceiver() {

    private val TAG = "NotificationReceiver"

    companion object {
        // Helper functions that route actions through this receiver
        fun stopService(context: Context) {
            // The intent names this class directly, so only this receiver gets it.
            val intent = Intent(context, NotificationActionReceiver::class.java)
            intent.action = "com.velmeza.aimobile.STOP_SERVICE"
            context.sendBroadcast(intent)
        }

        fun showDetails(context: Context) {
            val intent = Intent(context, NotificationActionReceiver::class.java)
            intent.action = "com.velmeza.aimobile.SHOW_DETAILS"
            context.sendBroadcast(intent)
        }

        fun supportsDirectBoot(): Boolean {
            return true
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "Received action: ${intent.action}")

        when (intent.action) {
            "com.velmeza.aimobile.PAUSE_SERVICE" -> {
                // Pausing is not implemented yet
                Toast.makeText(context, "Service paused (feature coming soon)", Toast.LENGTH_SHORT).show()
            }

            "com.velmeza.aimobile.STOP_SERVICE" -> {
                // Any exception from stopping the service, cancelling the notification or showing
                // the toast is caught and reported with an error toast.
                try {
                    // Stop the SignalListenerService
                    val serviceIntent = Intent(context, SignalListenerService::class.java)
                    context.stopService(serviceIntent)

                    // Cancel the notification
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Cancels by the service's own NOTIFICATION_ID, so this only clears the
                    // notification the service posted under that id.
                    notificationManager.cancel(SignalListenerService.NOTIFICATION_ID)

                    Toast.makeText(context, "Signal service stopped", Toast.LENGTH_SHORT).show()
                    Log.d(TAG, "Stopping signal service from notification")

                } catch (e: Exception) {
                    Log.e(TAG, "Error stopping service: ${e.message}", e)
                    Toast.makeText(context, "Error stopping service", Toast.LENGTH_SHORT).show()
                }
            }

            "com.velmeza.aimobile.SHOW_DETAILS" -> {
                // Open the main activity to show detailed status
                try {
                    val activityIntent = Intent(context, MainActivity::class.java)
                    activityIntent.action = "com.velmeza.aimobile.SHOW_DETAILS"
                    // NEW_TASK is required to start an activity from a receiver's context;
                    // CLEAR_TOP clears any activities above an existing MainActivity in the task.
                    activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(activityIntent)
                    Log.d(TAG, "Opening main activity from notification")
                } catch (e: Exception) {
                    Log.e(TAG, "Error opening main activity: ${e.message}", e)
                }
            }

            Intent.ACTION_BOOT_COMPLETED -> {
                // Launch the main activity on boot when auto-start is enabled
                val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                // Defaults to false, so nothing starts after boot until the preference has been
                // stored as true.
                val autoStart = prefs.getBoolean("auto_start_on_boot", false)

                if (autoStart) {
                    Log.d(TAG, "Auto starting service after boot")
                    val startIntent = Intent(context, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // Only MainActivity is started, with this extra set for it; this receiver
                        // does not start the service itself.
                        putExtra("auto_start", true)
                    }
                    context.startActivity(startIntent)
                }
            }

            "com.velmeza.aimobile.SIGNAL_UPDATE" -> {
                // Handle signal update broadcasts
                val signalInfo = intent.getStringExtra("signal_info")
                // The extra may be absent, and then null is logged.
                Log.d(TAG, "Signal update received: $signalInfo")
            }
        }
    }
}
