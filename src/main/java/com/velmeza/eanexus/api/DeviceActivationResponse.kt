/*
 * Gson model of the reply to activateEmailDevice: whether activation succeeded, the devices in
 * use, a subscription day count, and optional message or error text.
 */
package com.velmeza.eanexus.api

import com.google.gson.annotations.SerializedName

data class DeviceActivationResponse(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("devicesUsed")
    val devicesUsed: Int,
    
    @SerializedName("subscriptionDays")
    val subscriptionDays: Int,
    
    @SerializedName("message")
    val message: String? = null,
    
    @SerializedName("error")
    val error: String? = null
)
