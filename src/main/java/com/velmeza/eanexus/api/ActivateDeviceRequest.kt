package com.velmeza.eanexus.api

import com.google.gson.annotations.SerializedName

data class ActivateDeviceRequest(
    @SerializedName("email")
    val email: String,

    @SerializedName("deviceId")
    val deviceId: String
)
