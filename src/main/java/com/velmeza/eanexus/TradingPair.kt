package com.velmeza.eanexus

// Data class for holding trading pair information
data class TradingPair(
    val symbol: String,
    var numberOfTrades: Int = 1,
    var lotSize: Double = 0.01,
    var isSelected: Boolean = false
)
