package com.velmeza.eanexus.api

import com.google.gson.annotations.SerializedName

/**
 * Product details shown on the dashboard. mainImage and logo are paths or full URLs.
 */
data class ProductImagesResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("productId")
    val productId: Int? = null,

    @SerializedName("productName")
    val productName: String? = null,

    @SerializedName("productDescription")
    val productDescription: String? = null,

    @SerializedName("mainImage")
    val mainImage: String? = null,

    @SerializedName("logo")
    val logo: String? = null,

    @SerializedName("platform")
    val platform: String? = null,

    @SerializedName("error")
    val error: String? = null
)
