/*
 * Lists trade directions, with UNKNOWN for any unrecognised type.
 */
package com.velmeza.eanexus.api.models

enum class TradeType {
    BUY, SELL, UNKNOWN
}
