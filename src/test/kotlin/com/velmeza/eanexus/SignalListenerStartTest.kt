/*
 * Checks MainActivity's START/STOP button against SignalListenerService. It also checks the
 * refusal for a subscription license that has no active subscription. setUp pauses the
 * choreographer, grants the overlay permission and reports TradingAccessibilityService as enabled.
 * storeLicense writes SharedPreferences in the shape the validator writes and then activates the
 * key. running hands the ActivityManager shadow the list of running services. The button label
 * follows that list only after the clock is advanced, so each label check comes after both setting
 * the list and idling.
 */
package com.velmeza.eanexus

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import com.velmeza.eanexus.services.SignalListenerService
import com.velmeza.eanexus.utils.LicenseValidator
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

/** J8: START/STOP of the signal listener on the dashboard. */
@RunWith(RobolectricTestRunner::class)
class SignalListenerStartTest {

    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val shop = ShopStandIn()

    @Before
    fun setUp() {
        // The dashboard's endless animations would otherwise redraw without end inside idle().
        ShadowChoreographer.setPaused(true)
        ShadowSettings.setCanDrawOverlays(true)
        // MainActivity asks AccessibilityManager for the enabled services.
        shadowOf(app.getSystemService(AccessibilityManager::class.java)).setEnabledAccessibilityServiceList(
            listOf(AccessibilityServiceInfo().apply {
                // Only the component name is set; every other field of the
                // AccessibilityServiceInfo keeps its default.
                componentName = ComponentName(app, TradingAccessibilityService::class.java)
            })
        )
    }

    /** Stores a license as LicenseValidator.saveLicenseDetails does after a validation, and activates it. */
    private fun storeLicense(key: String, requiresSub: Boolean) {
        // The details JSON carries the fields the validator stores, and requiresSub decides both
        // requiresSubscription and the licenseType string.
        val details = JSONObject().put("licenseKey", key).put("productName", "Aurum Trend EA")
            .put("productId", 1).put("expiryDate", "").put("apiCode", "AURUM01")
            .put("requiresSubscription", requiresSub).put("subscriptionActive", false)
            .put("licenseType", if (requiresSub) "subscription" else "perpetual")
            .put("deviceLimit", 1).put("devicesUsed", 1)
        // Per-license keys are suffixed with the license key, so one prefs file can hold several
        // licenses listed under all_licenses.
        app.getSharedPreferences("LicensePrefs", Context.MODE_PRIVATE).edit()
            .putString("license_key", key)
            .putBoolean("requires_subscription_$key", requiresSub)
            .putString("license_type_$key", details.getString("licenseType"))
            .putString("license_details_$key", details.toString())
            .putStringSet("all_licenses", setOf(key))
            .commit()
        // Activating after the commit makes this key the active license MainActivity reads.
        LicenseValidator(app).setActiveLicense(key)
    }

    /** The system's list of running services, as ActivityManager reports it. */
    private fun running(vararg services: Class<*>) =
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(services.map {
            // Only the component is filled in, and calling running with no arguments clears the
            // list, as the STOP check relies on.
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, it) }
        })

    @Test
    fun start_startsListenerAndShowsStop_stopStopsIt() {
        storeLicense("KEY-AURUM", requiresSub = false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = main.findViewById<View>(R.id.start_button)
        val label = main.findViewById<TextView>(R.id.btnStartText)
        assertEquals("START", label.text.toString())

        button.performClick()
        // nextStartedService removes what it returns, so each check sees only what was started
        // since the previous one.
        val started = shadowOf(app).nextStartedService
        assertEquals(SignalListenerService::class.java.name, started.component!!.className)
        // The extras carry the apiCode and productName from the stored license details.
        assertEquals("AURUM01", started.getStringExtra("API_CODE"))
        assertEquals("Aurum Trend EA", started.getStringExtra("PRODUCT_NAME"))
        // Reporting the service as running lets the label turn to STOP after the wait.
        running(SignalListenerService::class.java)
        // 1600 ms of looper time lets the delayed refresh of the button state run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals("STOP", label.text.toString())

        button.performClick()
        assertEquals(SignalListenerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        running()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals("START", label.text.toString())
    }

    @Test
    fun subscriptionLicenseWithoutSubscription_showsSubscriptionRequired() {
        storeLicense("KEY-SUB", requiresSub = true)
        // START is disabled; the auto start (as after boot) meets the dialog.
        val intent = Intent(app, MainActivity::class.java).putExtra("auto_start", true)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // With a subscription required and none active, START is disabled right after setup.
        assertFalse(main.findViewById<View>(R.id.start_button).isEnabled)
        // 1100 ms lets the delayed auto start run and raise the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        assertEquals("Subscription Required", title.text.toString())
        // The auto start is refused, so no service was started.
        assertNull(shadowOf(app).nextStartedService)
    }
}
