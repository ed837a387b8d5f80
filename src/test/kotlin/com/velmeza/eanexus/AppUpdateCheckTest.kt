package com.velmeza.eanexus

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velmeza.eanexus.utils.AuthManager
import com.velmeza.eanexus.utils.LicenseValidator
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.ShopBackendStub
import java.io.File
import java.time.Duration

/** J17: MainActivity's start asks the shop-backend stand-in for the latest version (VersionManager). */
@RunWith(RobolectricTestRunner::class)
class AppUpdateCheckTest {
    private val data = File.createTempFile("shop-data", ".json").apply { deleteOnExit() }
    @get:Rule
    val shop = ShopStandIn(data)

    @After
    fun tearDown() {
        data.delete()
    }

    private fun publish(version: String) {
        // The default data file is only read. The edited copy with the new latestVersion goes to
        // this test's file, so other tests keep the original.
        val json = JSONObject(File(ShopBackendStub.DATA_FILE).readText())
        json.getJSONObject("version").put("latestVersion", version)
        data.writeText(json.toString())
    }

    /** What LicenseValidator.saveLicenseDetails and WelcomeActivity store after a successful validation. */
    private fun storeValidatedLicense(context: Context) {
        val key = "TEST-LICENSE-0001"
        val details = JSONObject().put("licenseKey", key).put("productName", "Aurum Trend EA").put("productId", 1)
            .put("expiryDate", "").put("apiCode", "AURUM01").put("requiresSubscription", false)
            .put("subscriptionActive", false).put("licenseType", "perpetual").put("deviceLimit", 1).put("devicesUsed", 0)
        context.getSharedPreferences("LicensePrefs", Context.MODE_PRIVATE).edit()
            .putString("license_key", key).putString("product_name", "Aurum Trend EA").putString("api_code", "AURUM01")
            .putBoolean("requires_subscription_$key", false).putString("license_type_$key", "perpetual")
            .putString("license_details_$key", details.toString()).putStringSet("all_licenses", setOf(key)).commit()
        LicenseValidator(context).setActiveLicense(key)
        AuthManager(context).saveLoginCredentials("trader@example.com", "", key)
    }

    // MainActivity's smoke glow pulses forever (an AnimationSet of INFINITE animations), so Robolectric's
    // self-advancing frames never let idle() end; paused, the Choreographer draws only as the clock moves
    // (frame() moves it one frame, also past the sync barrier a pending layout puts before handler messages).
    private fun startMain(): MainActivity {
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * The count covers every start within the test, which is why the waits below expect 1 and then
     * 2.
     */
    private fun noUpdateLogs() = ShadowLog.getLogsForTag("MainActivity").count { it.msg == "No update needed" }

    private fun updateDialog(after: Dialog?): AlertDialog {
        // Waits for a showing dialog that is not after. Passing the previous dialog keeps it from
        // being mistaken for a new one.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog().let { it !== after && it?.isShowing == true } })
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun startOffersNewerVersionUntilSkipped() {
        storeValidatedLicense(RuntimeEnvironment.getApplication())

        // The stand-in's data has the installed version (1.0.0): the start shows nothing.
        publish("1.0.0")
        startMain()
        assertTrue(idleUntil { noUpdateLogs() == 1 })
        assertNull(ShadowDialog.getLatestDialog())

        // A newer version is offered; "Later" skips it.
        publish("1.1.0")
        startMain()
        val offer = updateDialog(null)
        assertTrue(offer.findViewById<TextView>(android.R.id.message)!!.text.contains("Version 1.1.0 is available"))
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // One frame lets the button's handling run before the next start.
        frame()

        // The next start does not offer the skipped version ...
        val main = startMain()
        assertTrue(idleUntil { noUpdateLogs() == 2 })
        // A second log line, with the old offer still the latest dialog, shows that no new dialog
        // appeared for the skipped version.
        assertSame(offer, ShadowDialog.getLatestDialog())

        // ... until the user checks by hand.
        main.manualCheckForUpdates()
        val again = updateDialog(offer)
        assertNotSame(offer, again)
        assertEquals("Later", again.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
    }
}
