package com.velmeza.eanexus.api

/**
 * Result of an ApiHelper call. Success carries the parsed reply (or, for signals, the list itself);
 * Error carries a message and, for non-2xx replies only, the HTTP status code.
 */
sealed class ApiResponse {
    data class Success(val data: Any?) : ApiResponse()

    data class Error(val message: String, val code: Int? = null) : ApiResponse()
}
