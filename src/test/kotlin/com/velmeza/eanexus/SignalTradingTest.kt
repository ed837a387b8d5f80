/*
 * Follows a signal from the polled backend data to BackgroundTradingService, then through its
 * WebView login and trades. The ShopStandIn rule is given a temp file, which a test fills with an
 * edited copy of the ShopBackendStub data file before any listener polls. listen starts a listener
 * as MainActivity does. awaitPoll counts the ApiHelper log lines that report a successful fetch,
 * so it can wait until one more poll has completed. The trade service is driven by calling its
 * JavaScript bridge by hand: onLoginResult for the terminal's login answer and onTradeResult once
 * per trade, until the service stops itself.
 */
package com.velmeza.eanexus

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.velmeza.eanexus.models.SymbolPreferences
import com.velmeza.eanexus.services.SignalListenerService
import com.velmeza.eanexus.utils.CredentialsManager
import com.velmeza.eanexus.utils.SymbolsManager
import com.velmeza.eanexus.utils.WebViewTrader
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.ShopBackendStub
import java.io.File
import java.time.Duration

/** J9: a new signal from the stand-in becomes trades through BackgroundTradingService. */
@RunWith(RobolectricTestRunner::class)
class SignalTradingTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh, empty temp file for each test instance, deleted in tearDown.
     */
    private val data = File.createTempFile("shop-data", ".json")
    @get:Rule
    val shop = ShopStandIn(data)

    @After
    fun tearDown() {
        data.delete()
    }

    /**
     * Counts the fetch log lines so far; comparing the count before and after a start tells one
     * new poll apart from earlier ones.
     */
    private fun fetches() = ShadowLog.getLogsForTag("ApiHelper").count { it.msg.startsWith("Successfully fetched") }

    /** Starts a listener as MainActivity does and waits for its first poll. */
    private fun listen() = awaitPoll {
        val intent = Intent(app, SignalListenerService::class.java)
            .putExtra("API_CODE", "AURUM01").putExtra("PRODUCT_NAME", "Aurum Trend EA")
        Robolectric.buildService(SignalListenerService::class.java, intent).create().startCommand(0, 1)
    }

    private fun awaitPoll(start: () -> Unit) {
        val before = fetches()
        start()
        // idleUntil's result is asserted, so a poll that never arrives fails here rather than in a
        // later check.
        assertTrue(idleUntil { fetches() > before })
        // The reply is logged on the IO thread; let its handling come back to the main thread.
        repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun allowedSignalIsTradedOnce() {
        // Two signals for the api code: XAUUSD (selected) and GBPUSD (not selected).
        val json = JSONObject(File(ShopBackendStub.DATA_FILE).readText())
        val signals = json.getJSONObject("signals").getJSONArray("AURUM01")
        // The new signal copies the first one's fields and changes only its id and symbol, so only
        // the symbol decides whether it is traded.
        signals.put(JSONObject(signals.getJSONObject(0).toString()).put("id", 102).put("symbol", "GBPUSD"))
        data.writeText(json.toString())
        SymbolsManager(app).saveSymbolPreferences(SymbolPreferences(
            selectedSymbols = setOf("XAUUSD"), symbolLotSizes = mapOf("XAUUSD" to 0.05), symbolTrades = mapOf("XAUUSD" to 2)
        ))
        // Credentials are stored so that the trade service can log in later in this test.
        CredentialsManager(app).saveCredentials("MT5", "https://terminal.test/", "5012345", "secret", "", "Broker - Live")

        listen()
        val trade = shadowOf(app).nextStartedService
        assertEquals(BackgroundTradingService::class.java.name, trade.component!!.className)
        // The first started service must be the XAUUSD run, with its saved lot size and trade
        // count.
        assertEquals("XAUUSD", trade.getStringExtra("SYMBOL"))
        assertEquals(0.05, trade.getDoubleExtra("LOT_SIZE", 0.0), 0.0)
        assertEquals(2, trade.getIntExtra("TRADES", 0))
        assertNull(shadowOf(app).nextStartedService) // GBPUSD is not allowed

        // The second listener is a new service instance, so the already-traded record must outlive
        // the first listener instance.
        listen() // a new listener sees the same signals: nothing is traded again
        assertNull(shadowOf(app).nextStartedService)

        // The trade service logs in and places both trades as the terminal page reports them.
        val service = Robolectric.buildService(BackgroundTradingService::class.java, trade).create().startCommand(0, 1).get()
        // webView is private, so reflection reads it to reach its shadow and JavaScript interface.
        val webView = BackgroundTradingService::class.java.getDeclaredField("webView")
            .apply { isAccessible = true }.get(service) as WebView
        val page = shadowOf(webView)
        // Finishing the page triggers the login script, which must carry the stored login.
        page.webViewClient.onPageFinished(webView, page.lastLoadedUrl)
        assertTrue(page.lastEvaluatedJavascript.contains("\"5012345\""))
        val bridge = page.getJavascriptInterface(WebViewTrader.JS_INTERFACE_NAME) as WebViewTrader.TraderJavascriptInterface
        bridge.onLoginResult(true, "Logged in as 5012345")
        shadowOf(Looper.getMainLooper()).idle()
        // After a successful login, the trade script is evaluated with the requested count of 2.
        assertTrue(page.lastEvaluatedJavascript.contains("\"count\":2"))
        // One onTradeResult per trade; after the second one, the run logs its summary and stops
        // itself.
        repeat(2) { bridge.onTradeResult(true, "BUY XAUUSD 0.05 lot(s)") }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("TradeLogManager").any { it.msg.endsWith("All 2 trade(s) completed successfully") })
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun signalsOfOnePollAreTradedOneRunAtATime() {
        val json = JSONObject(File(ShopBackendStub.DATA_FILE).readText())
        val signals = json.getJSONObject("signals").getJSONArray("AURUM01")
        // The first signal is changed in place to USDCAD, and the second is a SELL copy for NZDUSD
        // with id 102.
        val first = signals.getJSONObject(0).put("symbol", "USDCAD")
        signals.put(JSONObject(first.toString()).put("id", 102).put("symbol", "NZDUSD").put("type", "SELL"))
        data.writeText(json.toString())
        SymbolsManager(app).saveSymbolPreferences(SymbolPreferences(selectedSymbols = setOf("USDCAD", "NZDUSD"),
            symbolLotSizes = mapOf("USDCAD" to 0.07, "NZDUSD" to 0.04), symbolTrades = mapOf("USDCAD" to 3, "NZDUSD" to 2)))

        listen()
        // One poll hands over only the first allowed signal; the second must wait for a later
        // poll.
        assertEquals("USDCAD", shadowOf(app).nextStartedService.getStringExtra("SYMBOL"))
        assertNull(shadowOf(app).nextStartedService)

        // The next poll, while that run is in progress, hands over nothing.
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        // Reporting the trade service as running makes the next poll hold back the waiting signal.
        activityManager.setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, BackgroundTradingService::class.java) }))
        // Five seconds of looper time brings the next poll, and awaitPoll waits for its fetch.
        awaitPoll { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) }
        assertNull(shadowOf(app).nextStartedService)

        // Once it has ended, the next poll starts NZDUSD with its own lot size and trade count.
        activityManager.setServices(emptyList())
        awaitPoll { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) }
        val trade = shadowOf(app).nextStartedService
        assertEquals("NZDUSD", trade.getStringExtra("SYMBOL"))
        // The trade type comes from the signal, so the SELL copy starts a SELL run.
        assertEquals("SELL", trade.getStringExtra("TRADE_TYPE"))
        assertEquals(0.04, trade.getDoubleExtra("LOT_SIZE", 0.0), 0.0)
        assertEquals(2, trade.getIntExtra("TRADES", 0))
    }

    @Test
    fun aStartDuringARunReplacesItAndCountsItsOwnTrades() {
        CredentialsManager(app).saveCredentials("MT5", "https://terminal.test/", "5012345", "secret", "", "Broker - Live")
        // Builds a trade intent without LOT_SIZE, so the two starts differ only in symbol and
        // trade count.
        fun trade(symbol: String, count: Int) = Intent(app, BackgroundTradingService::class.java)
            .putExtra("SIGNAL_ID", 101L).putExtra("SYMBOL", symbol).putExtra("TRADE_TYPE", "BUY").putExtra("TRADES", count)
        val controller = Robolectric.buildService(BackgroundTradingService::class.java, trade("XAUUSD", 3)).create().startCommand(0, 1)
        val field = BackgroundTradingService::class.java.getDeclaredField("webView").apply { isAccessible = true }
        // Re-reads the field on each call, because a new start replaces the WebView.
        fun bridge() = shadowOf(field.get(controller.get()) as WebView)
            .getJavascriptInterface(WebViewTrader.JS_INTERFACE_NAME) as WebViewTrader.TraderJavascriptInterface
        bridge().onLoginResult(true, "Logged in")
        bridge().onTradeResult(true, "BUY XAUUSD")
        shadowOf(Looper.getMainLooper()).idle()
        // Keeps the first run's WebView after one of its three trades.
        val first = field.get(controller.get()) as WebView

        // A second start on the same service instance with a new intent must destroy the old
        // WebView.
        controller.withIntent(trade("EURUSD", 2)).startCommand(0, 2)
        assertTrue(shadowOf(first).wasDestroyCalled())
        bridge().onLoginResult(true, "Logged in")
        bridge().onTradeResult(true, "BUY EURUSD")
        shadowOf(Looper.getMainLooper()).idle()
        // One of the two EURUSD trades is done, and the earlier XAUUSD result does not count
        // toward the new run, so the service keeps going.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)
        bridge().onTradeResult(true, "BUY EURUSD")
        shadowOf(Looper.getMainLooper()).idle()
        // The second EURUSD result completes the new run's own count, and the service stops
        // itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun tradeRunStopsWithoutCredentialsOrOnFailedLogin() {
        // Nothing is stored in CredentialsManager yet, so this first run must stop at once.
        val trade = Intent(app, BackgroundTradingService::class.java).putExtra("SIGNAL_ID", 101L)
            .putExtra("SYMBOL", "XAUUSD").putExtra("TRADE_TYPE", "BUY")
        val first = Robolectric.buildService(BackgroundTradingService::class.java, trade).create().startCommand(0, 1).get()
        assertTrue(shadowOf(first).isStoppedBySelf)
        assertTrue(ShadowLog.getLogsForTag("TradeLogManager").any { it.msg == "No trading credentials found" })

        // Credentials are stored now, so the second run gets as far as the login.
        CredentialsManager(app).saveCredentials("MT5", "https://terminal.test/", "5012345", "wrong", "", "Broker - Live")
        val second = Robolectric.buildService(BackgroundTradingService::class.java, trade).create().startCommand(0, 1).get()
        val webView = BackgroundTradingService::class.java.getDeclaredField("webView")
            .apply { isAccessible = true }.get(second) as WebView
        (shadowOf(webView).getJavascriptInterface(WebViewTrader.JS_INTERFACE_NAME) as WebViewTrader.TraderJavascriptInterface)
            .onLoginResult(false, "Invalid account")
        shadowOf(Looper.getMainLooper()).idle()
        // A refused login ends the run, with its message logged.
        assertTrue(ShadowLog.getLogsForTag("TradeLogManager").any { it.msg == "Login failed: Invalid account" })
        assertTrue(shadowOf(second).isStoppedBySelf)
    }
}
