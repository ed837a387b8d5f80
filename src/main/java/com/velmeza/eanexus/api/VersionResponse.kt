package com.velmeza.eanexus.api

import com.google.gson.annotations.SerializedName

/**
 * Latest app version published by the shop backend; downloadUrl points at the update's APK.
 */
data class VersionResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("latestVersion")
    val latestVersion: String,

    @SerializedName("downloadUrl")
    val downloadUrl: String? = null,

    @SerializedName("releaseNotes")
    val releaseNotes: String? = null
)
