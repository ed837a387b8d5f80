/*
 * Runs as a foreground service that takes one trading signal from its start intent, signs in to a
 * trading platform inside an off-screen WebView, and places the requested number of trades.
 * onStartCommand reads the extras, chooses credentials, checks the signal, fixes the trade count,
 * then builds the WebView and a WebViewTrader that gets this service as its callback. From there
 * the callbacks drive the run: login success hands the stored signal and count to the trader, each
 * trade success moves the counter toward the total, and any failure stops the service. The fields
 * signal, totalTradesToExecute, tradesExecuted and webViewTrader carry the run from onStartCommand
 * into those callbacks, so they must be set before login completes; stopping always ends in
 * onDestroy, which tears the page down.
 */
package com.velmeza.eanexus

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import com.velmeza.eanexus.api.models.Signal
import com.velmeza.eanexus.utils.CredentialsManager
import com.velmeza.eanexus.utils.SymbolsManager
import com.velmeza.eanexus.utils.TradeLogManager
import com.velmeza.eanexus.utils.TradingCredentials
import com.velmeza.eanexus.utils.WebViewTrader
import com.velmeza.eanexus.utils.WebViewTraderCallback

class BackgroundTradingService : Service(), WebViewTraderCallback {

    private val TAG = "BackgroundTradingService"
    private val NOTIFICATION_CHANNEL_ID = "TradingServiceChannel"
    private val NOTIFICATION_ID = 1

    private lateinit var credentialsManager: CredentialsManager
    private lateinit var symbolsManager: SymbolsManager

    private var webView: WebView? = null
    private var webViewTrader: WebViewTrader? = null

    private var selectedCredentialId: String? = null
    private var signal: Signal? = null
    /**
     * Trade count for the current run, fixed in onStartCommand to a value from 1 to 100 and
     * compared against tradesExecuted in onTradeSuccess.
     */
    private var totalTradesToExecute: Int = 0
    /**
     * Successful trades so far in this run; reset to 0 on each start so a new run does not inherit
     * the old count.
     */
    private var tradesExecuted: Int = 0
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "BackgroundTradingService created")
        try {
            credentialsManager = CredentialsManager(this)
            symbolsManager = SymbolsManager(this)
            // Posting the notification here, in onCreate, means the service is already in the
            // foreground before onStartCommand starts any platform work.
            startForegroundServiceNotification()
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing managers: ${e.message}")
            TradeLogManager.error(this, "Failed to initialize trading service: ${e.message}")
            stopSelf()
        }
    }

    private fun startForegroundServiceNotification() {
        // Notification channels exist only from API 26 on; on older versions the channel id given
        // to NotificationCompat.Builder is simply not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Trading Service",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Channel for Background Trading Service"
            }
            (getSystemService(NotificationManager::class.java))
                .createNotificationChannel(channel)
        }
        val notification: Notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("Trading Service")
            .setContentText("Running background trade execution...")
            .setSmallIcon(android.R.drawable.ic_notification_overlay)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "BackgroundTradingService started")

        // A null intent carries none of the extras below, so there is nothing to execute and the
        // run ends at once.
        if (intent == null) {
            Log.e(TAG, "Service started with null intent")
            TradeLogManager.error(this, "Service started with null intent")
            stopSelf()
            return START_NOT_STICKY
        }

        try {
            TradeLogManager.info(this, "Starting background trade execution...")

            selectedCredentialId = intent.getStringExtra("CREDENTIAL_ID")
            // Missing extras fall back to defaults: a missing SIGNAL_ID gives 0, which the check
            // further down rejects, and a missing LOT_SIZE gives 0.1.
            val signalId = intent.getLongExtra("SIGNAL_ID", 0L)
            val symbol = intent.getStringExtra("SYMBOL").orEmpty()
            val tradeType = intent.getStringExtra("TRADE_TYPE").orEmpty()
            val entryPrice = intent.getDoubleExtra("ENTRY_PRICE", 0.0)
            val takeProfit = intent.getDoubleExtra("TAKE_PROFIT", 0.0)
            val stopLoss = intent.getDoubleExtra("STOP_LOSS", 0.0)
            val lotSize = intent.getDoubleExtra("LOT_SIZE", 0.1)
            val comment = intent.getStringExtra("COMMENT").orEmpty()

            // Number of trades requested by the caller
            val tradesFromIntent = intent.getIntExtra("TRADES", 1)

            // Get or find credentials
            val credentials = if (selectedCredentialId != null) {
                // With a credential id from the caller, only that entry is looked up; without one,
                // the first stored entry is used, and if neither yields credentials the run stops.
                credentialsManager.getCredentials(selectedCredentialId)
            } else {
                credentialsManager.getAllCredentials().firstOrNull()
            } ?: run {
                TradeLogManager.error(this, "No trading credentials found")
                stopSelf()
                // This return leaves onStartCommand itself, not just the run block, so no WebView
                // is built.
                return START_NOT_STICKY
            }

            // The resolved id is written back so the field holds the id actually in use, including
            // when it came from the first stored entry.
            selectedCredentialId = credentials.credentialId

            TradeLogManager.info(this, "Using credentials: ${credentials.platformType} - ${credentials.accountId}")

            // Credentials are resolved before this check, so their log line appears even when the
            // signal is then rejected.
            if (signalId <= 0 || symbol.isEmpty() || tradeType.isEmpty()) {
                TradeLogManager.error(this, "Invalid signal data")
                stopSelf()
                return START_NOT_STICKY
            }

            // Determine number of trades using symbolsManager preferences
            val symbolPrefs = symbolsManager.getSymbolPreferences()
            // With useAllSymbols set, the caller's count is ignored and one trade is placed;
            // otherwise it is clamped, so TRADES=250 becomes 100 and TRADES=0 becomes 1.
            totalTradesToExecute = if (symbolPrefs.useAllSymbols) {
                1
            } else {
                tradesFromIntent.coerceIn(1, 100)
            }
            tradesExecuted = 0

            signal = Signal(
                signalId,
                signalId,
                symbol,
                tradeType,
                entryPrice,
                takeProfit,
                stopLoss,
                lotSize,
                comment,
                "",
                ""
            )

            TradeLogManager.info(this, "Processing signal: $symbol $tradeType ($totalTradesToExecute trade${if (totalTradesToExecute > 1) "s" else ""})")

            // Initialize WebView and login
            setupBackgroundWebView(credentials)

        } catch (e: Exception) {
            Log.e(TAG, "Error in onStartCommand: ${e.message}", e)
            TradeLogManager.error(this, "Trade execution failed: ${e.message}")
            stopSelf()
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it, so an
        // interrupted run is not resumed.
        return START_NOT_STICKY
    }

    private fun setupBackgroundWebView(credentials: TradingCredentials) {
        try {
            // A start during a run replaces that run: its page is destroyed.
            webView?.destroy()
            // Built from the application context because the WebView is never attached to an
            // activity; JavaScript and DOM storage are switched on for the platform page.
            webView = WebView(applicationContext).apply {
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    // Sends a desktop Windows browser user agent instead of the WebView's default
                    // one.
                    userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
                    cacheMode = WebSettings.LOAD_DEFAULT
                }
            }

            // webView was assigned just above, so the !! operates on the new instance.
            webViewTrader = WebViewTrader(
                webView!!,
                credentials,
                this
            )

            TradeLogManager.info(this, "Loading ${credentials.platformType} platform...")
            webViewTrader?.loadTradingTerminal() ?: run {
                TradeLogManager.error(this, "Failed to create WebView")
                stopSelf()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error setting up WebView: ${e.message}", e)
            TradeLogManager.error(this, "Failed to initialize trading platform: ${e.message}")
            stopSelf()
        }
    }

    override fun onLoginSuccess() {
        try {
            val sig = signal
            // Tracks whether trading was handed to the trader; if the signal or trader is missing,
            // the service logs the login and stops instead of waiting for trade callbacks that
            // cannot come.
            var started = false
            if (sig != null) {
                TradeLogManager.success(this, "Login successful, executing trade(s)...")
                val trader = webViewTrader
                if (trader != null) {
                    trader.executeTrade(sig, totalTradesToExecute)
                    started = true
                }
            }
            if (!started) {
                TradeLogManager.info(this, "Login successful")
                stopSelf()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onLoginSuccess: ${e.message}", e)
            TradeLogManager.error(this, "Trade execution failed after login: ${e.message}")
            stopSelf()
        }
    }

    override fun onLoginFailure(errorMessage: String) {
        TradeLogManager.error(this, "Login failed: $errorMessage")
        stopSelf()
    }

    override fun onTradeSuccess(message: String) {
        try {
            tradesExecuted++
            TradeLogManager.success(this, "Trade $tradesExecuted/$totalTradesToExecute executed: $message")
            // Using >= rather than == means any success callback at or past the total stops the
            // service; with a total of 3, the third success ends the run.
            if (tradesExecuted >= totalTradesToExecute) {
                TradeLogManager.success(this, "All $totalTradesToExecute trade(s) completed successfully")
                stopSelf()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onTradeSuccess: ${e.message}", e)
            stopSelf()
        }
    }

    override fun onTradeFailure(errorMessage: String) {
        // The service stops on the first failure, however many trades have already succeeded in
        // this run.
        TradeLogManager.error(this, "Trade failed: $errorMessage")
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            webView?.apply {
                // Loading a blank page first stops the loaded page before its history and cache
                // are cleared and the view is destroyed.
                loadUrl("about:blank")
                clearHistory()
                clearCache(true)
                destroy()
            }
            webView = null
            webViewTrader = null
        } catch (e: Exception) {
            Log.e(TAG, "Error cleaning up WebView: ${e.message}", e)
        }
        Log.d(TAG, "BackgroundTradingService destroyed")
    }

    /**
     * Returning null means clients cannot bind; the service is driven only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
