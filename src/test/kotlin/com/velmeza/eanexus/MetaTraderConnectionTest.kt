/*
 * Drives MetaTraderActivity's connection test under Robolectric. The test fills the login fields,
 * presses the test card and fires the page-finished callback on the shadow WebView by hand. It
 * then plays the terminal's part by calling the JavaScript bridge's onLoginResult. A refused login
 * must surface as a dialog titled Login Failed, and an accepted one as a toast and a status line.
 * The last part advances the main looper's clock to check that a new test keeps waiting for its
 * page.
 */
package com.velmeza.eanexus

import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.velmeza.eanexus.utils.WebViewTrader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J14: test connection logs in through WebViewTrader and shows the terminal's answer. */
@RunWith(RobolectricTestRunner::class)
class MetaTraderConnectionTest {

    @Test
    fun testConnection_showsFailureThenSuccess() {
        val activity = Robolectric.buildActivity(MetaTraderActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle() // spinner selections pick the MT5 server URL
        activity.findViewById<EditText>(R.id.etLoginId).setText("5012345")
        activity.findViewById<EditText>(R.id.etPassword).setText("secret")
        val webView = activity.findViewById<WebView>(R.id.testWebView)
        val page = shadowOf(webView)

        /** Presses Test, lets the page finish loading and answers the login as the terminal would. */
        fun test(success: Boolean, message: String) {
            activity.findViewById<MaterialCardView>(R.id.btnTestConnection).performClick()
            // Robolectric's WebView records the loaded URL but never loads it, so the
            // page-finished callback is invoked directly; without it the login script would never
            // be evaluated and the next assertion would fail.
            page.webViewClient.onPageFinished(webView, page.lastLoadedUrl)
            // The evaluated script must carry the typed login and password as quoted,
            // comma-separated arguments.
            assertTrue(page.lastEvaluatedJavascript.contains("\"5012345\", \"secret\""))
            (page.getJavascriptInterface(WebViewTrader.JS_INTERFACE_NAME) as WebViewTrader.TraderJavascriptInterface)
                .onLoginResult(success, message)
            // Draining the main looper lets any work the bridge posted run before the dialog,
            // toast or status text is read.
            shadowOf(Looper.getMainLooper()).idle()
        }

        test(false, "Invalid account")
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        assertEquals("Login Failed", title.text.toString())

        test(true, "Logged in as 5012345")
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Login successful"))
        assertEquals("✓ Login successful! Credentials are correct.",
            activity.findViewById<TextView>(R.id.tvConnectionStatus).text.toString())

        // A third test, 40 s on, still waits for its page when the first two would have timed out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        activity.findViewById<MaterialCardView>(R.id.btnTestConnection).performClick()
        // Forty-five seconds with no page-finished call must leave the status on its Testing login
        // text rather than replacing it with a result or a timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45))
        assertTrue(activity.findViewById<TextView>(R.id.tvConnectionStatus).text.startsWith("Testing login"))
    }
}
