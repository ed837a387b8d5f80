package com.velmeza.eanexus.api

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("userId")
    val userId: Int? = null,

    @SerializedName("licenseKey")
    val licenseKey: String? = null,

    @SerializedName("error")
    val error: String? = null
)
