/*
 * Starts SignalListenerService and takes its notification with id 1001 from the shadow
 * NotificationManager. It then fires the pending intents behind the Details and Stop actions and
 * checks which activity starts and which services stop. Next it sends the boot broadcast twice,
 * before and after setting the auto_start_on_boot preference, to check that only the second
 * broadcast opens MainActivity.
 */
package com.velmeza.eanexus

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.velmeza.eanexus.services.FloatingIconService
import com.velmeza.eanexus.services.SignalListenerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J11: the listener notification's actions and the boot broadcast, through NotificationActionReceiver. */
@RunWith(RobolectricTestRunner::class)
class NotificationActionReceiverTest {

    @get:Rule
    val shop = ShopStandIn()

    @Test
    fun notificationActionsAndBoot() {
        val app = RuntimeEnvironment.getApplication()
        val looper = shadowOf(Looper.getMainLooper())
        // The listener is given NO_SIGNALS as its api code, and the notification must exist once
        // startCommand has run.
        val listener = Robolectric.buildService(SignalListenerService::class.java,
            Intent(app, SignalListenerService::class.java).putExtra("API_CODE", "NO_SIGNALS"))
            .create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val notification = notifications.getNotification(1001)
        assertNotNull(notification)
        // Looks up an action by its visible title and returns its PendingIntent; first fails the
        // test if no action carries that title.
        fun action(title: String) = notification.actions.first { it.title == title }.actionIntent

        action("Details").send()
        // The action's work runs when the main looper is drained, before the shadow application is
        // asked what started.
        looper.idle()
        val details = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, details.component!!.className)

        action("Stop").send()
        looper.idle()
        assertEquals(SignalListenerService::class.java.name,
            shadowOf(app).nextStoppedService.component!!.className)
        // Stop also cancels notification 1001.
        assertNull(notifications.getNotification(1001))
        listener.destroy() // the listener going takes the floating icon with it
        // The floating icon service must be the next stopped service once the listener is
        // destroyed.
        assertEquals(FloatingIconService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        // Boot: nothing without the preference, MainActivity with auto_start once it is on
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        looper.idle()
        // nextStartedActivity removes what it returns, so null here means the first boot broadcast
        // started nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("auto_start_on_boot", true).commit()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        looper.idle()
        val boot = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, boot.component!!.className)
        assertTrue(boot.getBooleanExtra("auto_start", false))
    }
}
