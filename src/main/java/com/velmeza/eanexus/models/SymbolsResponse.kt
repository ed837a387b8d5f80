package com.velmeza.eanexus.models

import com.google.gson.annotations.SerializedName

data class SymbolsResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("symbols")
    val symbols: List<Symbol> = emptyList(),

    @SerializedName("error")
    val error: String? = null
) {
    data class Symbol(
        @SerializedName("name")
        val name: String,

        @SerializedName("lotSize")
        val lotSize: Double
    )
}
