package com.velmeza.eanexus.api

import com.google.gson.annotations.SerializedName

/**
 * A blank mentor id is sent as null, which Gson leaves out of the JSON body.
 */
data class RegisterRequest(
    @SerializedName("name")
    val name: String,

    @SerializedName("email")
    val email: String,

    @SerializedName("password")
    val password: String,

    @SerializedName("mentorId")
    val mentorId: String?,

    @SerializedName("apiKey")
    val apiKey: String
)
