package com.velmeza.eanexus

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.velmeza.eanexus.api.LicenseResponse
import com.velmeza.eanexus.utils.LicenseValidator
import com.velmeza.eanexus.utils.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ManageLicensesTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val shop = ShopStandIn()

    /** Stores a license the way the validator does after a successful validation (its own saver). */
    private fun storeLicense(key: String, product: String, requiresSub: Boolean) {
        // All stored licenses share product id 1, the api code and a far expiry; only the key,
        // name and subscription flag differ.
        LicenseValidator::class.java
            .getDeclaredMethod("saveLicenseDetails", String::class.java, LicenseResponse::class.java)
            .apply { isAccessible = true }
            .invoke(LicenseValidator(app), key, LicenseResponse(success = true, productName = product,
                productId = 1, apiCode = "AURUM01", expiryDate = "2099-12-31", requiresSubscription = requiresSub))
    }

    private fun launch() = Robolectric.buildActivity(ManageLicensesActivity::class.java).setup().get()

    /**
     * Walks the view tree depth first and collects the text of every TextView, so a dialog's
     * custom content can be searched.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    private fun row(a: ManageLicensesActivity, product: String): LicensesAdapter.LicenseViewHolder {
        val rv = a.findViewById<RecyclerView>(R.id.licenses_recycler_view)
        // A RecyclerView binds holders only after layout. 1080 by 4000 px is tall enough for every
        // row here; an unbound position would return null and make the cast fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        // first throws when no row shows the product, so a missing row fails the test at the
        // lookup.
        return (0 until rv.adapter!!.itemCount)
            .map { rv.findViewHolderForAdapterPosition(it) as LicensesAdapter.LicenseViewHolder }
            .first { it.productName.text == product }
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** The dialog's buttons answer through a message on the main looper. */
    private fun press(which: Int) {
        latestDialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listActivateRemoveAndSubscriptionGate() {
        storeLicense("PERP1234ABCD5678", "Aurum Trend EA", false)
        storeLicense("SUBS1234WXYZ9999", "Nexus Grid EA", true)
        storeLicense("OTHR1234EFGH0000", "Other EA", false)
        // Three licenses are stored and the third is made active, so a later activation visibly
        // moves the Active label.
        LicenseValidator(app).setActiveLicense("OTHR1234EFGH0000")
        val a = launch()
        assertEquals("Active", row(a, "Other EA").status.text.toString())

        val perp = row(a, "Aurum Trend EA")
        // The key is masked to its first and last four characters: "PERP1234ABCD5678" shows as
        // "PERP-****-5678".
        assertEquals("PERP-****-5678", perp.licenseKey.text.toString())
        assertEquals("Perpetual", perp.licenseTypeChip.text.toString())
        assertEquals("Inactive", perp.status.text.toString())
        val sub = row(a, "Nexus Grid EA")
        assertEquals("SUBS-****-9999", sub.licenseKey.text.toString())
        assertEquals("Subscription", sub.licenseTypeChip.text.toString())
        assertEquals("Needs App Sub", sub.subscriptionStatusChip.text.toString())

        // A subscription license without an app subscription asks for one and is not activated.
        sub.activateButton!!.performClick()
        assertTrue(texts(latestDialog().window!!.decorView).contains("App Subscription Required"))
        press(DialogInterface.BUTTON_NEGATIVE)
        // Cancelling the subscription prompt leaves the earlier active key in place.
        assertEquals("OTHR1234EFGH0000", LicenseValidator(app).getActiveLicenseKey())

        // A perpetual license activates at once, without a dialog or a looper pass.
        perp.activateButton!!.performClick()
        assertEquals("PERP1234ABCD5678", LicenseValidator(app).getActiveLicenseKey())
        assertEquals("Active", row(a, "Aurum Trend EA").status.text.toString())
        // Activating one key deactivates the previous one, so only one row reads Active.
        assertEquals("Inactive", row(a, "Other EA").status.text.toString())

        row(a, "Nexus Grid EA").deleteButton!!.performClick()
        // The license is removed only after the confirm dialog's positive button.
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(setOf("PERP1234ABCD5678", "OTHR1234EFGH0000"), LicenseValidator(app).getAllLicenses())
        assertEquals(2, a.findViewById<RecyclerView>(R.id.licenses_recycler_view).adapter!!.itemCount)
        assertEquals("License removed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fromSplashAnActivationOpensTheNextScreenOnce() {
        storeLicense("PERP1234ABCD5678", "Aurum Trend EA", false)
        // The last stored key is taken as active, but without an app subscription it can't be used.
        storeLicense("SUBS1234WXYZ9999", "Nexus Grid EA", true)
        val a = Robolectric.buildActivity(ManageLicensesActivity::class.java,
            Intent(app, ManageLicensesActivity::class.java).putExtra("FROM_SPLASH", true)).setup().get()
        row(a, "Aurum Trend EA").activateButton!!.performClick()
        assertEquals(MetaTraderActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The first intent was already consumed, so null here means the activation started exactly
        // one screen.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        // The screen finishes itself after handing off.
        assertTrue(a.isFinishing)
    }

    @Test
    fun addLicenseRefusesEmptyAndInvalidKeys() {
        val a = launch()
        val add = a.findViewById<View>(R.id.add_license_button)

        // An empty key is refused locally, and its toast appears synchronously.
        add.performClick()
        assertEquals("Please enter a license key", ShadowToast.getTextOfLatestToast())

        a.findViewById<TextView>(R.id.license_key_input).text = "FAKE-0000-KEY"
        add.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Invalid license key" }
        assertEquals("Invalid license key", ShadowToast.getTextOfLatestToast())
        // Nothing is stored for either refused key.
        assertTrue(LicenseValidator(app).getAllLicenses().isEmpty())
    }

    @Test
    fun statusCardFollowsSubscriptionManager() {
        val status = { a: ManageLicensesActivity -> a.findViewById<TextView>(R.id.subscription_status_text).text.toString() }
        assertEquals("No active app subscription", status(launch()))

        // Each launch builds a new activity that reads the current subscription, so one test can
        // walk through the states.
        SubscriptionManager(app).saveSubscription("Monthly", 30, "ref-1")
        assertEquals("Active Monthly\n30 days remaining", status(launch()))

        SubscriptionManager(app).saveSubscription("Monthly", 3, "ref-2")
        // With 3 days left a warning line is appended; 30 days gets none.
        assertEquals("Active Monthly\n3 days remaining\n⚠️ Expiring soon!", status(launch()))
    }
}
