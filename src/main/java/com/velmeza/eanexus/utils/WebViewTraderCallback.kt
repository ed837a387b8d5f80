/*
 * Receives WebViewTrader's login and trade outcomes: a success, or a failure with its message, for
 * each kind of attempt.
 */
package com.velmeza.eanexus.utils

/**
 * Results reported by [WebViewTrader]. Every method is called on the main thread.
 */
interface WebViewTraderCallback {
    fun onLoginSuccess()

    fun onLoginFailure(errorMessage: String)

    /**
     * Called once for each order placed by [WebViewTrader.executeTrade].
     */
    fun onTradeSuccess(message: String)

    fun onTradeFailure(errorMessage: String)
}
