/*
 * Starts FloatingIconService with the extras the dashboard sends and inspects the windows it adds
 * through Robolectric's window-manager shadow. A tap on the icon card must add a popup window
 * showing the name, platform and last signal. A signal broadcast must then update the popup.
 * Finally, the popup's stop button must stop the listener service, show a toast and stop the icon
 * service itself.
 */
package com.velmeza.eanexus

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velmeza.eanexus.services.FloatingIconService
import com.velmeza.eanexus.services.SignalListenerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** J10: the floating icon, its popup and the popup's stop button. */
@RunWith(RobolectricTestRunner::class)
class FloatingIconServiceTest {

    @Test
    fun iconShowsPopupFollowsSignalsAndStopStopsListener() {
        val app = RuntimeEnvironment.getApplication()
        // The extras MainActivity.startFloatingIconService puts
        val intent = Intent(app, FloatingIconService::class.java)
            .putExtra("PRODUCT_NAME", "Aurum Scalper")
            .putExtra("PRODUCT_IMAGE", "")
            .putExtra("PLATFORM", "MT4")
            .putExtra("LAST_SIGNAL", "XAUUSD BUY @ 2350.5")
        // create and then startCommand with no flags and start id 1, as the system delivers a
        // first start.
        val service = Robolectric.buildService(FloatingIconService::class.java, intent)
            .create().startCommand(0, 1).get()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        // At first only the icon itself is attached as a window.
        assertEquals(1, windows.views.size)

        // A tap: down and up without moving
        val card = windows.views[0].findViewById<View>(R.id.floating_icon_card)
        // Down and up at the same point 10 ms apart count as a tap, not a drag, so the popup
        // opens.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals(2, windows.views.size)
        val popup = windows.views[1]
        fun text(id: Int) = popup.findViewById<TextView>(id).text.toString()
        assertEquals("Aurum Scalper", text(R.id.popup_robot_name))
        assertEquals("MT4", text(R.id.ea_platform_badge))
        assertEquals("XAUUSD BUY @ 2350.5", text(R.id.popup_last_signal))

        // A new signal, as SignalListenerService broadcasts it
        app.sendBroadcast(Intent(SignalListenerService.ACTION_SIGNAL_UPDATE).setPackage(app.packageName)
            .putExtra(SignalListenerService.EXTRA_SIGNAL_INFO, "EURUSD SELL @ 1.085"))
        // Idling runs the receiver's delivery, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("EURUSD SELL @ 1.085", text(R.id.popup_last_signal))

        popup.findViewById<View>(R.id.popup_stop_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStoppedService returns the first stopService intent, which here is the listener's.
        assertEquals(SignalListenerService::class.java.name,
            shadowOf(app).nextStoppedService.component!!.className)
        assertEquals("Signal service stopped", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
