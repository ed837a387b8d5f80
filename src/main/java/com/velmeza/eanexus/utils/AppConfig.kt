/*
 * Holds compile-time constants for the backend base address and two boolean switches.
 */
package com.velmeza.eanexus.utils

object AppConfig {
    const val API_BASE_URL = "https://shop-backend.example/api/"

    const val DEBUG = true

    const val ALLOW_LOCAL_VALIDATION = true
}
