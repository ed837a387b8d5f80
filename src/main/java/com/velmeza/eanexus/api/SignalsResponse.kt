package com.velmeza.eanexus.api

import com.google.gson.annotations.SerializedName
import com.velmeza.eanexus.api.models.Signal

data class SignalsResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("signals")
    val signals: List<Signal>? = null,

    @SerializedName("error")
    val error: String? = null
)
