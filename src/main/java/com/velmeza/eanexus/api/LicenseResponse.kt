package com.velmeza.eanexus.api

import com.google.gson.annotations.SerializedName

/**
 * Reply of the license validation call. A perpetual license has requiresSubscription false;
 * subscriptionActive is null when the server does not know the subscription state.
 */
data class LicenseResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("productName")
    val productName: String? = null,

    @SerializedName("productId")
    val productId: Int? = null,

    @SerializedName("apiCode")
    val apiCode: String? = null,

    @SerializedName("expiryDate")
    val expiryDate: String? = null,

    @SerializedName("requiresSubscription")
    val requiresSubscription: Boolean = false,

    @SerializedName("subscriptionActive")
    val subscriptionActive: Boolean? = null,

    @SerializedName("deviceLimit")
    val deviceLimit: Int? = null,

    @SerializedName("devicesUsed")
    val devicesUsed: Int? = null,

    @SerializedName("mentorId")
    val mentorId: Int? = null,

    @SerializedName("mentorUsername")
    val mentorUsername: String? = null,

    @SerializedName("userName")
    val userName: String? = null,

    @SerializedName("error")
    val error: String? = null
)
