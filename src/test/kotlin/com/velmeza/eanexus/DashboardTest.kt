package com.velmeza.eanexus

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.velmeza.eanexus.api.LicenseResponse
import com.velmeza.eanexus.services.FloatingIconService
import com.velmeza.eanexus.services.SignalListenerService
import com.velmeza.eanexus.utils.LicenseValidator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** J7: the dashboard's header from the stored license and, by api code, from the shop stand-in. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val shop = ShopStandIn()

    /**
     * The proxy properties are JVM-wide, so they are cleared after every test to keep later tests'
     * connections direct.
     */
    @After
    fun tearDown() {
        System.clearProperty("https.proxyHost")
        System.clearProperty("https.proxyPort")
    }

    private fun launch(): MainActivity = start().get()

    /**
     * Returns the controller rather than the activity, so the second test can drive pause, stop
     * and destroy itself.
     */
    private fun start(): ActivityController<MainActivity> {
        // The dashboard's endless glow animations would otherwise redraw without end inside idle().
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
     */
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun header_fromStoredLicenseAndFromStandInByApiCode_orNoLicenseState() {
        // Product images and Glide's fallback image name outside hosts: a dead local proxy keeps
        // those loads on this machine, where they fail quietly.
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", "9")

        // Nothing stored: the no-license state.
        launch().run {
            assertEquals(true, shown(R.id.no_license_container))
            assertEquals(false, shown(R.id.header_card))
        }

        // Only the validator's api code, no key: the product is looked up by api code at the stand-in.
        app.getSharedPreferences("LicensePrefs", Context.MODE_PRIVATE).edit().putString("api_code", "AURUM01").apply()
        launch().run {
            idleUntil { text(R.id.product_name_header) == "Aurum Trend EA" }
            assertEquals("Aurum Trend EA", text(R.id.ea_name_text))
            assertEquals(false, shown(R.id.no_license_container))
        }

        // A license stored as after a successful validation: its product and owner are shown; the
        // key lookup that follows is refused by the stand-in and leaves them.
        val validator = LicenseValidator(app)
        // The private saver is called by reflection so the stored license has exactly the layout a
        // real validation leaves.
        LicenseValidator::class.java
            .getDeclaredMethod("saveLicenseDetails", String::class.java, LicenseResponse::class.java)
            .apply { isAccessible = true }
            .invoke(validator, "KEY-1", LicenseResponse(success = true, productName = "Nexus Grid EA",
                productId = 2, apiCode = "NEXUS4", expiryDate = "2099-12-31", mentorUsername = "jane_fx"))
        validator.setActiveLicense("KEY-1")
        launch().run {
            // The condition is never true, so this idles the looper for idleUntil's whole budget
            // of 40 and ignores the outcome.
            idleUntil(40) { false } // let the refused key lookup come back
            assertEquals(true, shown(R.id.header_card))
            assertEquals("Nexus Grid EA", text(R.id.product_name_header))
            // The mentor username is shown upper-cased, with its underscore kept.
            assertEquals("JANE_FX", text(R.id.owner_name_text))
        }
    }

    @Test
    fun signalTextIsRelayedToTheIconOnceAndLoopsEndWithTheScreen() {
        val controller = start()
        // Listing the icon service as running is what lets the activity relay signal text to it.
        shadowOf(controller.get().getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, FloatingIconService::class.java) }))
        // The listener's text is relayed to the icon once; the relay coming back is not relayed again.
        val receiver = MainActivity::class.java.getDeclaredField("signalUpdateReceiver")
            .apply { isAccessible = true }.get(controller.get()) as BroadcastReceiver
        val update = Intent(SignalListenerService.ACTION_SIGNAL_UPDATE)
            .putExtra(SignalListenerService.EXTRA_SIGNAL_INFO, "EURUSD SELL @ 1.085")
        repeat(2) { receiver.onReceive(controller.get(), update) }
        // broadcastIntents records every broadcast the app sends, so a single entry after two
        // deliveries shows there was a single relay.
        assertEquals(listOf("EURUSD SELL @ 1.085"), shadowOf(app).broadcastIntents.map { it.getStringExtra("EXTRA_SIGNAL_INFO") })

        // The divider glow stops changing once the screen is gone.
        val divider = controller.get().findViewById<View>(R.id.divider1)
        controller.pause().stop().destroy()
        // The color is read after destroy and again after 900 ms of looper time. Equal values mean
        // no glow loop is still posting updates.
        val color = (divider.background as ColorDrawable).color
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertEquals(color, (divider.background as ColorDrawable).color)
    }
}
