/*
 * Takes WelcomeActivity's activation form through three refusals against the server the
 * ShopStandIn rule runs. The first is local e-mail validation, the second is the warning for an
 * e-mail whose subscription is unpaid, and the third is the license the server refuses. All steps
 * reuse one activity and its filled-in fields, so the toast and dialog checks depend on their
 * order.
 */
package com.velmeza.eanexus

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J3: the activation form, the unpaid e-mail warning and the refused license. */
@RunWith(RobolectricTestRunner::class)
class WelcomeActivationTest {
    /**
     * The rule points the API at a fresh stub before each test. That stub treats every e-mail as
     * unpaid unless marked paid, and refuses every license key.
     */
    @get:Rule
    val shop = ShopStandIn()

    @Test
    fun invalidEmailRefused_thenUnpaidEmailWarning_thenLicenseRefused() {
        val a = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val email = a.findViewById<EditText>(R.id.emailEditText)
        a.findViewById<EditText>(R.id.mentorIdEditText).setText("M-7")
        a.findViewById<EditText>(R.id.licenseKeyEditText).setText("KEY-1")
        val proceed = a.findViewById<View>(R.id.proceedButton)

        // A malformed address is caught before any request: only a toast appears, and no dialog.
        email.setText("not-an-email")
        proceed.performClick()
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        email.setText("user@example.com")
        proceed.performClick()
        // The unpaid warning depends on the server's reply, so the dialog appears only after that
        // reply reaches the main thread. The cast below fails if it never does.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("\u26a0\ufe0f Email Account Not Activated",
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Proceeding anyway moves on to license validation, which the server refuses.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick() // Proceed Anyway

        val card = a.findViewById<View>(R.id.errorCard)
        // The refusal also arrives asynchronously, and the error card becoming visible marks it.
        idleUntil { card.visibility == View.VISIBLE }
        assertTrue(a.findViewById<TextView>(R.id.errorMessage).text.startsWith("Invalid license key"))
        // A refused license starts no other activity.
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
