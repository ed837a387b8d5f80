/*
 * Gson model of the reply to checkEmailSubscription: whether the email is active, its device limit
 * and usage, subscription days and validity, plus optional message or error text. Each JSON key
 * matches its property name.
 */
package com.velmeza.eanexus.api

import com.google.gson.annotations.SerializedName

data class EmailSubscriptionResponse(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("emailActive")
    val emailActive: Boolean,
    
    @SerializedName("deviceLimit")
    val deviceLimit: Int = 1,
    
    @SerializedName("devicesUsed")
    val devicesUsed: Int = 0,
    
    @SerializedName("subscriptionDays")
    val subscriptionDays: Int = 0,
    
    @SerializedName("subscriptionValid")
    val subscriptionValid: Boolean = true,
    
    @SerializedName("message")
    val message: String? = null,
    
    @SerializedName("error")
    val error: String? = null
)
