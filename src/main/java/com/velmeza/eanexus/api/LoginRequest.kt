package com.velmeza.eanexus.api

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("email")
    val email: String,

    @SerializedName("password")
    val password: String,

    @SerializedName("apiKey")
    val apiKey: String
)
