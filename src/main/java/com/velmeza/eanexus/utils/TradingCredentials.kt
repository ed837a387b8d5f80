/*
 * Holds one saved login as an immutable value. The three extra properties are computed from id,
 * platform and loginId, so they always match them and take no part in equals, hashCode or copy.
 */
package com.velmeza.eanexus.utils

/**
 * One saved MetaTrader login. server is the web terminal's URL; accountCurrency holds the text
 * shown for the account (the MT4 server name, or "broker - server" for MT5).
 */
data class TradingCredentials(
    val id: String,
    val platform: String,
    val server: String,
    val loginId: String,
    val password: String,
    val accountCurrency: String
) {
    // BackgroundTradingService reads the same values under these names
    val credentialId: String get() = id
    val platformType: String get() = platform
    val accountId: String get() = loginId
}
