/*
 * Automates a MetaTrader web terminal in a WebView by injecting JavaScript and receiving reports
 * through a bridge object. loadTradingTerminal has to run first: it enables JavaScript, registers
 * the bridge and the client, and loads the URL. onPageFinished then injects the login script until
 * loginReported turns true. executeTrade injects the trade script directly and relies on the
 * bridge registered there. The scripts call onLoginResult and onTradeResult on a WebView
 * background thread, and both post to mainHandler so the callback always runs on the main thread.
 */
package com.velmeza.eanexus.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velmeza.eanexus.api.models.Signal
import com.velmeza.eanexus.api.models.TradeType
import org.json.JSONObject

/**
 * Drives a MetaTrader web terminal inside a WebView. loadTradingTerminal opens the credentials'
 * server URL and logs in once the page has loaded; executeTrade places orders in the order dialog.
 * The injected scripts report through the JavaScript interface [JS_INTERFACE_NAME], and every
 * report reaches the callback on the main thread.
 */
class WebViewTrader(
    private val webView: WebView,
    private val credentials: TradingCredentials,
    private val callback: WebViewTraderCallback
) {

    private val TAG = "WebViewTrader"

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set by the first login report. Until then every finished page gets the login script, so a
     * terminal that redirects before showing its form is still logged in.
     */
    @Volatile
    private var loginReported = false

    /**
     * waitFor checks every 500 ms up to seconds × 2 times, so 30 means at most 60 checks over
     * about 30 s, and it passes done the last check's result, which is null or empty on timeout.
     * Only elements with a non-null offsetParent count as visible, so hidden elements and
     * fixed-position ones are skipped. clickByText tries the words in order and matches each as a
     * prefix of a button's lowercase text.
     */
    companion object {
        /** Name under which the scripts find [TraderJavascriptInterface] (window.EANexusBridge). */
        const val JS_INTERFACE_NAME = "EANexusBridge"

        /**
         * Shared by both scripts: a visible element by selector, a visible non-empty text, a value
         * set the way a typing user sets it (frameworks listen for input/change), a button clicked
         * by the start of its text, and a poll every 500 ms for up to the given seconds.
         */
        private val HELPERS = """
            var bridge = window.$JS_INTERFACE_NAME;
            function visible(el) { return el && el.offsetParent !== null; }
            function find(selectors) {
                for (var i = 0; i < selectors.length; i++) {
                    var list = document.querySelectorAll(selectors[i]);
                    for (var j = 0; j < list.length; j++) { if (visible(list[j])) return list[j]; }
                }
                return null;
            }
            function findText(selectors) {
                for (var i = 0; i < selectors.length; i++) {
                    var list = document.querySelectorAll(selectors[i]);
                    for (var j = 0; j < list.length; j++) {
                        var text = (list[j].innerText || '').trim();
                        if (visible(list[j]) && text) return text;
                    }
                }
                return '';
            }
            function setValue(input, value) {
                var desc = Object.getOwnPropertyDescriptor(Object.getPrototypeOf(input), 'value');
                if (desc && desc.set) { desc.set.call(input, value); } else { input.value = value; }
                input.dispatchEvent(new Event('input', { bubbles: true }));
                input.dispatchEvent(new Event('change', { bubbles: true }));
            }
            function clickByText(words) {
                var buttons = document.querySelectorAll('button, input[type="submit"], input[type="button"], [role="button"]');
                for (var j = 0; j < words.length; j++) {
                    for (var i = 0; i < buttons.length; i++) {
                        var text = (buttons[i].innerText || buttons[i].value || '').trim().toLowerCase();
                        if (visible(buttons[i]) && text.indexOf(words[j]) === 0) { buttons[i].click(); return true; }
                    }
                }
                return false;
            }
            function waitFor(check, seconds, done) {
                var tries = 0;
                var timer = setInterval(function () {
                    var result = check();
                    if (result || ++tries >= seconds * 2) { clearInterval(timer); done(result); }
                }, 500);
            }
            var ERRORS = ['[role="alert"]', '.error', '[class*="error"]'];
        """.trimIndent()

        /**
         * Waits for the login form, fills login, password and (MT4) server, presses the login
         * button and reports: an error text means failure, the password field going away means
         * success.
         */
        private val LOGIN_SCRIPT = """
            if (window.__eanexusLogin) return;
            window.__eanexusLogin = true;
            waitFor(function () {
                return find(['input[name="password"]', 'input[type="password"]']);
            }, 30, function (passwordInput) {
                var loginInput = find(['input[name="login"]', 'input[name="account"]', 'input[type="number"]', 'input[type="text"]']);
                if (!passwordInput || !loginInput) { bridge.onLoginResult(false, 'Login form not found'); return; }
                setValue(loginInput, login);
                setValue(passwordInput, password);
                var serverInput = find(['input[name="server"]']);
                if (server && serverInput) setValue(serverInput, server);
                if (!clickByText(['login', 'log in', 'connect', 'ok']) && passwordInput.form) passwordInput.form.submit();
                waitFor(function () {
                    var error = findText(ERRORS);
                    if (error) return { ok: false, text: error };
                    if (!visible(passwordInput)) return { ok: true, text: 'Logged in as ' + login };
                    return null;
                }, 30, function (result) {
                    if (!result) result = { ok: false, text: 'No answer from the trading server' };
                    bridge.onLoginResult(result.ok, result.text);
                });
            });
        """.trimIndent()

        /**
         * Places order.count orders one after another: opens the order dialog, fills symbol,
         * volume, SL, TP (when set) and comment, presses Buy/Sell, then reads the outcome, closes
         * the confirmation and reports each order. The first failure ends the run.
         */
        private val TRADE_SCRIPT = """
            var placed = 0;
            function placeNext() {
                if (placed >= order.count) return;
                clickByText(['new order']);
                waitFor(function () {
                    return find(['input[name="volume"]', 'input[name="lots"]']);
                }, 20, function (volumeInput) {
                    if (!volumeInput) { bridge.onTradeResult(false, 'Order dialog not found'); return; }
                    var symbolInput = find(['input[name="symbol"]']);
                    if (symbolInput) setValue(symbolInput, order.symbol);
                    setValue(volumeInput, String(order.volume));
                    var slInput = find(['input[name="sl"]', 'input[name="stoploss"]']);
                    if (slInput && order.sl > 0) setValue(slInput, String(order.sl));
                    var tpInput = find(['input[name="tp"]', 'input[name="takeprofit"]']);
                    if (tpInput && order.tp > 0) setValue(tpInput, String(order.tp));
                    var commentInput = find(['input[name="comment"]']);
                    if (commentInput) setValue(commentInput, order.comment);
                    if (!clickByText([order.side + ' by market', order.side])) {
                        bridge.onTradeResult(false, 'No ' + order.side + ' button in the order dialog');
                        return;
                    }
                    waitFor(function () {
                        var error = findText(ERRORS);
                        if (error) return { ok: false, text: error };
                        if (clickByText(['ok', 'done'])) return { ok: true };
                        return null;
                    }, 20, function (result) {
                        if (!result) { bridge.onTradeResult(false, 'No confirmation from the terminal'); return; }
                        if (!result.ok) { bridge.onTradeResult(false, result.text); return; }
                        placed++;
                        bridge.onTradeResult(true, order.side.toUpperCase() + ' ' + order.symbol + ' ' + order.volume + ' lot(s)');
                        setTimeout(placeNext, 1000);
                    });
                });
            }
            placeNext();
        """.trimIndent()
    }

    /**
     * Called by the injected scripts; each report is passed to the callback on the main thread.
     */
    inner class TraderJavascriptInterface {
        /**
         * loginReported is set before the post, so pages that finish after a report get no further
         * login script. A null message on failure becomes "Login failed".
         */
        @JavascriptInterface
        fun onLoginResult(success: Boolean, message: String?) {
            Log.d(TAG, "Login result: $success - $message")
            loginReported = true
            mainHandler.post {
                if (success) callback.onLoginSuccess() else callback.onLoginFailure(message ?: "Login failed")
            }
        }

        /**
         * There is no flag here: each order of a run produces one report, and the run stops after
         * its first failure report. A count of 0 or less produces no report at all.
         */
        @JavascriptInterface
        fun onTradeResult(success: Boolean, message: String?) {
            Log.d(TAG, "Trade result: $success - $message")
            mainHandler.post {
                if (success) callback.onTradeSuccess(message.orEmpty()) else callback.onTradeFailure(message ?: "Trade failed")
            }
        }
    }

    /**
     * Opens the terminal at the credentials' server URL. Loading returns at once; the login result
     * arrives later through the callback.
     */
    fun loadTradingTerminal() {
        // Both settings are applied before loading: the scripts need JavaScript, and DOM storage
        // serves pages that use localStorage or sessionStorage.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // An added interface takes effect from the next page load, which is why this comes before
        // loadUrl.
        webView.addJavascriptInterface(TraderJavascriptInterface(), JS_INTERFACE_NAME)
        webView.webViewClient = object : WebViewClient() {
            // Runs for every finished page, including redirects and reloads. Injection repeats
            // until a login report, and the page-side flag stops a second run on the same page.
            override fun onPageFinished(view: WebView, url: String?) {
                // The blank page the callers load when cleaning up gets no script.
                if (loginReported || url == null || url == "about:blank") return
                Log.d(TAG, "Page loaded, injecting login script")
                // The script waits up to 30 s for a password field and fills the first visible
                // login-like input, falling back to any number or text field. It then waits up to
                // 30 s more, where an error text wins over the password field disappearing, and a
                // timeout reports "No answer from the trading server". Its bare return statement
                // works only because buildLoginScript wraps the text in a function.
                view.evaluateJavascript(buildLoginScript(), null)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failures of subresources such as images or scripts are ignored. Only a main-page
                // failure before any login report ends the attempt.
                if (!request.isForMainFrame || loginReported) return
                // Setting the flag stops later onPageFinished calls from injecting the login
                // script into the error page.
                loginReported = true
                val message = "Could not load ${request.url}: ${error.description}"
                Log.e(TAG, message)
                mainHandler.post { callback.onLoginFailure(message) }
            }
        }
        Log.d(TAG, "Opening ${credentials.platform} terminal: ${credentials.server}")
        // server holds the full terminal URL, which is loaded as it is.
        webView.loadUrl(credentials.server)
    }

    /**
     * Places count orders of the signal (symbol, side, volume, SL, TP, comment); each order is
     * reported through onTradeSuccess or onTradeFailure.
     */
    fun executeTrade(signal: Signal, count: Int) {
        // An UNKNOWN type is reported as a trade failure, posted like every other report, and no
        // script is injected.
        val side = when (signal.getTradeType()) {
            TradeType.BUY -> "buy"
            TradeType.SELL -> "sell"
            TradeType.UNKNOWN -> {
                mainHandler.post { callback.onTradeFailure("Unknown trade type: ${signal.type}") }
                return
            }
        }
        // JSONObject.toString produces a valid JavaScript object literal, so the order is passed
        // as the function's argument. An sl or tp of 0 or below leaves that field of the dialog
        // untouched.
        val order = JSONObject()
            .put("symbol", signal.symbol)
            .put("side", side)
            .put("volume", signal.lots)
            .put("sl", signal.sl)
            .put("tp", signal.tp)
            .put("comment", signal.comment)
            .put("count", count)
        Log.d(TAG, "Placing $count ${side.uppercase()} order(s) of ${signal.symbol}")
        // Each order gets up to 20 s for the volume field and 20 s more for an error text or an
        // OK/Done button. The buy or sell button is matched first as "<side> by market", then as
        // "<side>". A success calls placeNext again after 1 s, and a failure reports and stops, so
        // a count of 3 with a failure on the second order gives one success and one failure
        // report. The placed counter lives inside this call's function, so each run counts from
        // zero.
        webView.evaluateJavascript("(function (order) {\n$HELPERS\n$TRADE_SCRIPT\n})($order);", null)
    }

    /**
     * The values enter the script only as quoted JavaScript string literals. The server name is
     * sent for MT4, where the user types it (MetaTraderActivity keeps it in accountCurrency).
     */
    private fun buildLoginScript(): String {
        // Example: an MT4 login with accountCurrency "ServerA" passes "ServerA" as server. MT5
        // passes an empty string, which the script treats as no server to fill.
        val server = if (credentials.platform == "MT4") credentials.accountCurrency else ""
        val args = listOf(credentials.loginId, credentials.password, server)
            .joinToString(", ") { JSONObject.quote(it) }
        return "(function (login, password, server) {\n$HELPERS\n$LOGIN_SCRIPT\n})($args);"
    }
}
