/*
 * Runs SubscriptionActivity's yearly purchase against a local YocoStub server, which
 * YocoPaymentHelper reaches through a system property. It checks the WebView checkout, the cancel
 * and success redirects, and the quick exit for a caller coming from a license. Each test sets the
 * property before launching the activity, and tearDown stops the server and clears the property.
 * The checkout request completes asynchronously, so idleUntil pumps the main looper until its
 * result shows.
 */
package com.velmeza.eanexus

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velmeza.eanexus.utils.SubscriptionManager
import com.velmeza.eanexus.utils.YocoPaymentHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.YocoStub

/** J6: buying the subscription through SubscriptionActivity, YocoPaymentHelper and the Yoco stand-in. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionPaymentTest {
    /**
     * Kept in a field so tearDown can stop the server even when an assertion fails midway.
     */
    private var yoco: YocoStub? = null

    @After
    fun tearDown() {
        yoco?.stop()
        // System properties outlive a single test, so leaving this set would point later tests at
        // a stopped port.
        System.clearProperty(YocoPaymentHelper.BASE_URL_PROPERTY)
    }

    /**
     * setClass sets the component on the caller's intent, so any extras put on it reach
     * SubscriptionActivity.
     */
    private fun launch(intent: Intent = Intent()) = Robolectric.buildActivity(
        SubscriptionActivity::class.java,
        intent.setClass(RuntimeEnvironment.getApplication(), SubscriptionActivity::class.java)
    ).setup().get()

    @Test
    fun payCancelThenSucceed() {
        val stub = YocoStub.start().also { yoco = it }
        System.setProperty(YocoPaymentHelper.BASE_URL_PROPERTY, stub.baseUrl)
        val activity = launch()
        // The price reads R550.00 while the checkout below asks for 55000, so the amount sent is
        // in hundredths of the shown price.
        assertEquals("R550.00", activity.findViewById<TextView>(R.id.yearly_price).text.toString())

        activity.findViewById<View>(R.id.yearly_button).performClick()
        val webView = activity.findViewById<WebView>(R.id.payment_webview)
        // The WebView is given a URL only after the checkout reply comes back, hence the wait.
        assertTrue(idleUntil { shadowOf(webView).lastLoadedUrl != null })
        // single() also checks that one click created exactly one checkout.
        val checkout = stub.checkouts.values.single()
        assertEquals(55000, checkout.amount)
        // The page loaded is the stub's checkout path for that id, built on the stub's base URL.
        assertEquals("${stub.baseUrl}checkout/${checkout.id}", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, webView.visibility)

        // The page's Cancel link sends the WebView to the cancel URL the app gave the stand-in.
        @Suppress("DEPRECATION")
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, checkout.cancelUrl))
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, webView.visibility)
        // Cancelling must leave no saved subscription.
        assertTrue(!SubscriptionManager(activity).hasActiveSubscription())

        // The test's own success URL: the subscription is saved and the success dialog leads on.
        @Suppress("DEPRECATION")
        webView.webViewClient.shouldOverrideUrlLoading(webView, checkout.successUrl)
        // The outcome is checked only after the main looper has run what the redirect queued.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SubscriptionManager(activity).hasActiveSubscription())
        // The cast fails if the latest dialog is not an AndroidX AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("activated successfully"))
        // Pressing the positive button is expected to start ManageLicensesActivity once the looper
        // has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ManageLicensesActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun activeSubscriptionFromLicenseAndStandInDown() {
        // A saved 730-day subscription makes the next launch see an active subscription before any
        // payment is attempted.
        SubscriptionManager(RuntimeEnvironment.getApplication()).saveSubscription("Lifetime App Subscription", 730, "ref")
        val fromLicense = launch(Intent().putExtra("from_license", true).putExtra("license_key", "KEY-1"))
        // Arriving with from_license while a subscription is active, the activity finishes at once
        // with RESULT_OK and subscription_activated set. This needs no payment server at all.
        assertTrue(fromLicense.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(fromLicense).resultCode)
        assertTrue(shadowOf(fromLicense).resultIntent.getBooleanExtra("subscription_activated", false))

        // A stand-in that is down: its port no longer answers.
        val downUrl = YocoStub.start().let { val url = it.baseUrl; it.stop(); url }
        // Starting a stub and stopping it at once leaves a local URL whose port no longer answers,
        // so the checkout request fails on the connection.
        System.setProperty(YocoPaymentHelper.BASE_URL_PROPERTY, downUrl)
        val activity = launch()
        activity.findViewById<View>(R.id.yearly_button).performClick()
        // The failure comes back asynchronously, so the test waits for the error toast and then
        // reads the status text the activity set.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Payment Error") == true })
        assertEquals("Error creating payment session", activity.findViewById<TextView>(R.id.status_text).text.toString())
    }
}
