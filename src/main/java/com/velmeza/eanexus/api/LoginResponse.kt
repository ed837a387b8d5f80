package com.velmeza.eanexus.api

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("userId")
    val userId: Int? = null,

    @SerializedName("token")
    val token: String? = null,

    @SerializedName("user")
    val user: User? = null,

    @SerializedName("licenseKey")
    val licenseKey: String? = null,

    @SerializedName("error")
    val error: String? = null
) {
    data class User(
        @SerializedName("name")
        val name: String,

        @SerializedName("email")
        val email: String
    )
}
