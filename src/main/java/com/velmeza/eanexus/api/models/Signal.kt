/*
 * Holds one trade signal record and maps its free-text type field to a TradeType value.
 */
package com.velmeza.eanexus.api.models

data class Signal(
    val id: Long,
    val ticket: Long,
    val symbol: String,
    val type: String,
    val price: Double,
    val tp: Double,
    val sl: Double,
    val lots: Double,
    val comment: String,
    val created_at: String,
    val updated_at: String
) {
    fun getTradeType(): TradeType {
        // Matching ignores case, so "buy" gives BUY, and any other text, including empty, gives
        // UNKNOWN.
        return when (type.uppercase()) {
            "BUY" -> TradeType.BUY
            "SELL" -> TradeType.SELL
            else -> TradeType.UNKNOWN
        }
    }
}
