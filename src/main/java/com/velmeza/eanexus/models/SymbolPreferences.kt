package com.velmeza.eanexus.models

/**
 * The user's pair settings: trade every symbol, or only selectedSymbols with their own lot size and
 * number of trades.
 */
data class SymbolPreferences(
    val useAllSymbols: Boolean = false,
    val selectedSymbols: Set<String> = emptySet(),
    val defaultLotSize: Double = 0.0,
    val symbolLotSizes: Map<String, Double> = emptyMap(),
    val symbolTrades: Map<String, Int> = emptyMap()
)
