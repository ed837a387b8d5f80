/*
 * Wraps each eaNexus request in a suspend function that runs the blocking Retrofit call on the IO
 * dispatcher. Every outcome, including any thrown Exception, comes back as an ApiResponse. Each
 * method logs the request, calls execute() synchronously and then sorts the result. Most methods
 * check three cases: an HTTP failure that carries the status code, a body whose success flag is
 * not true, and a successful body wrapped in ApiResponse.Success. The symbol lookups share
 * handleSymbolsResponse, while the other methods repeat the same checks inline. validateLicense is
 * the only method that writes state, storing the license key and any returned API code through
 * ApiService after a successful check.
 */
package com.velmeza.eanexus.api

import android.content.Context
import android.util.Log
import com.velmeza.eanexus.models.SymbolsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper class for making API calls to eaNexus servers
 */
class ApiHelper(private val context: Context) {
    
    private val TAG = "ApiHelper"
    
    // Create the API service for the current server
    private val apiService = ApiService.create(context, true)
    
    /**
     * Get symbols for a specific API code
     * @param apiCode The API code to fetch symbols for
     * @return ApiResponse with SymbolsResponse data
     */
    suspend fun getSymbolsByApiCode(apiCode: String): ApiResponse = withContext(Dispatchers.IO) {
        // withContext(Dispatchers.IO) moves the synchronous execute() off the caller's thread. The
        // try/catch covers both the call and handleSymbolsResponse, so any Exception becomes an
        // Error with no status code.
        try {
            // Only the first four characters of the code reach the log. A code shorter than four
            // characters is logged whole, because take does not fail on short strings.
            Log.d(TAG, "Getting symbols for API code: ${apiCode.take(4)}***")
            val response = apiService.getSymbolsByApiCode(apiCode).execute()
            // Classification is handed to handleSymbolsResponse, so all three symbol lookups
            // produce the same messages for the same outcome.
            handleSymbolsResponse(response)
        } catch (e: Exception) {
            Log.e(TAG, "Exception getting symbols by API code: ${e.message}", e)
            ApiResponse.Error("Network error: ${e.message}")
        }
    }
    
    /**
     * Get symbols for a specific license key
     * @param licenseKey The license key to fetch symbols for
     * @return ApiResponse with SymbolsResponse data
     */
    suspend fun getSymbolsByLicense(licenseKey: String): ApiResponse = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Getting symbols for license: ${licenseKey.take(4)}***")
            val response = apiService.getSymbolsByLicense(licenseKey).execute()
            handleSymbolsResponse(response)
        } catch (e: Exception) {
            Log.e(TAG, "Exception getting symbols by license: ${e.message}", e)
            ApiResponse.Error("Network error: ${e.message}")
        }
    }
    
    /**
     * Get symbols for a specific product ID
     * @param productId The product ID to fetch symbols for
     * @return ApiResponse with SymbolsResponse data
     */
    suspend fun getSymbolsByProductId(productId: Int): ApiResponse = withContext(Dispatchers.IO) {
        try {
            // Product IDs are numbers and are logged in full, unlike the masked string keys in the
            // other lookups.
            Log.d(TAG, "Getting symbols for product ID: $productId")
            val response = apiService.getSymbolsByProductId(productId).execute()
            handleSymbolsResponse(response)
        } catch (e: Exception) {
            Log.e(TAG, "Exception getting symbols by product ID: ${e.message}", e)
            ApiResponse.Error("Network error: ${e.message}")
        }
    }
    
    /**
     * Process symbols response and convert to appropriate ApiResponse
     */
    private fun handleSymbolsResponse(response: retrofit2.Response<SymbolsResponse>): ApiResponse {
        // The HTTP status is checked before the body is read. Only a 2xx reply is parsed, and only
        // the non-2xx branch attaches a status code to its Error.
        return if (response.isSuccessful) {
            val symbolsResponse = response.body()
            when {
                // A 2xx reply with no body, such as a 204, counts as an error rather than as an
                // empty symbol list.
                symbolsResponse == null -> {
                    Log.e(TAG, "Empty symbols response")
                    ApiResponse.Error("Empty response")
                }
                // Only the success flag decides here, so a reply with success true and an empty
                // symbols list still returns Success.
                symbolsResponse.success -> {
                    // Logs every symbol name, so the message grows with the list. Two symbols
                    // named A and B log as "Successfully fetched 2 symbols: A, B".
                    Log.d(TAG, "Successfully fetched ${symbolsResponse.symbols.size} symbols: ${symbolsResponse.symbols.map { it.name }.joinToString(", ")}")
                    ApiResponse.Success(symbolsResponse)
                }
                else -> {
                    Log.e(TAG, "API returned error: ${symbolsResponse.error}")
                    // The server's error text is inserted as is. A null error renders as "API
                    // error: null".
                    ApiResponse.Error("API error: ${symbolsResponse.error}")
                }
            }
        } else {
            Log.e(TAG, "Error fetching symbols: ${response.code()} - ${response.message()}")
            // A 404 reply, for example, yields Error("API error: 404") with code 404.
            ApiResponse.Error("API error: ${response.code()}", response.code())
        }
    }
    
    /**
     * Get product images for a specific API code
     * @param apiCode The API code to fetch product images for
     * @return ApiResponse with ProductImagesResponse data
     */
    suspend fun getProductImagesByApiCode(apiCode: String): ApiResponse = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Getting product images for API code: ${apiCode.take(4)}***")
            val response = apiService.getProductImagesByApiCode(apiCode).execute()
            
            if (response.isSuccessful) {
                val imagesResponse = response.body()
                
                // Comparing with true sends both a null body and a false flag to the single else
                // branch.
                if (imagesResponse?.success == true) {
                    Log.d(TAG, "Successfully retrieved product images: ${imagesResponse.productName}")
                    ApiResponse.Success(imagesResponse)
                } else {
                    // Falls back to a fixed message when the body is null or carries no error
                    // text.
                    val errorMessage = imagesResponse?.error ?: "Unknown error occurred"
                    Log.e(TAG, "API error: $errorMessage")
                    ApiResponse.Error(errorMessage)
                }
            } else {
                val errorMessage = "Server error: ${response.code()} - ${response.message()}"
                Log.e(TAG, errorMessage)
                // Only HTTP failures attach the status code. The API-level errors above leave it
                // out, so callers can tell the two apart.
                ApiResponse.Error(errorMessage, response.code())
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception getting product images: ${e.message}", e)
            ApiResponse.Error("Network error: ${e.message}")
        }
    }
    
    /**
     * Get product images for a specific license key
     * @param licenseKey The license key to fetch product images for
     * @return ApiResponse with ProductImagesResponse data
     */
    suspend fun getProductImagesByLicense(licenseKey: String): ApiResponse = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Getting product images for license: ${licenseKey.take(4)}***")
            // Follows the same three-way classification as the API-code variant; only the service
            // method called differs.
            val response = apiService.getProductImages(licenseKey).execute()
            
            if (response.isSuccessful) {
                val imagesResponse = response.body()
                
                if (imagesResponse?.success == true) {
                    Log.d(TAG, "Successfully retrieved product images: ${imagesResponse.productName}")
                    ApiResponse.Success(imagesResponse)
                } else {
                    val errorMessage = imagesResponse?.error ?: "Unknown error occurred"
                    Log.e(TAG, "API error: $errorMessage")
                    ApiResponse.Error(errorMessage)
                }
            } else {
                val errorMessage = "Server error: ${response.code()} - ${response.message()}"
                Log.e(TAG, errorMessage)
                ApiResponse.Error(errorMessage, response.code())
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception getting product images: ${e.message}", e)
            ApiResponse.Error("Network error: ${e.message}")
        }
    }
    
    /**
     * Get product images for a specific product ID
     * @param productId The product ID to fetch images for
     * @return ApiResponse with ProductImagesResponse data
     */
    suspend fun getProductImagesById(productId: Int): ApiResponse = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Getting product images for product ID: $productId")
            val response = apiService.getProductImagesById(productId).execute()
            
            if (response.isSuccessful) {
                val imagesResponse = response.body()
                
                if (imagesResponse?.success == true) {
                    Log.d(TAG, "Successfully retrieved product images: ${imagesResponse.productName}")
                    ApiResponse.Success(imagesResponse)
                } else {
                    val errorMessage = imagesResponse?.error ?: "Unknown error occurred"
                    Log.e(TAG, "API error: $errorMessage")
                    ApiResponse.Error(errorMessage)
                }
            } else {
                val errorMessage = "Server error: ${response.code()} - ${response.message()}"
                Log.e(TAG, errorMessage)
                ApiResponse.Error(errorMessage, response.code())
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception getting product images: ${e.message}", e)
            ApiResponse.Error("Network error: ${e.message}")
        }
    }
    
    /**
     * Validate a license key
     * @param licenseKey The license key to validate
     * @return ApiResponse with LicenseResponse data
     */
    suspend fun validateLicense(licenseKey: String): ApiResponse = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Validating license: ${licenseKey.take(4)}***")
            
            // Get device ID for the request
            val deviceId = ApiService.getDeviceId()
            
            val call = apiService.validateLicense(licenseKey = licenseKey, deviceId = deviceId)
            val response = call.execute()
            
            if (response.isSuccessful) {
                val licenseResponse = response.body()
                
                // Nothing is stored unless the body reports success, so a failed validation leaves
                // any previously stored key as it was.
                if (licenseResponse?.success == true) {
                    Log.d(TAG, "License validation successful: ${licenseResponse.productName}")
                    
                    // Store the license key and API code for future use
                    ApiService.setLicenseKey(licenseKey)
                    // The API code is optional in the reply. When it is null, only the license key
                    // is saved and the earlier API key stays in place.
                    licenseResponse.apiCode?.let { ApiService.setApiKey(it) }
                    
                    ApiResponse.Success(licenseResponse)
                } else {
                    val errorMessage = licenseResponse?.error ?: "Unknown error occurred"
                    Log.e(TAG, "License validation error: $errorMessage")
                    ApiResponse.Error(errorMessage)
                }
            } else {
                val errorMessage = "Server error: ${response.code()} - ${response.message()}"
                Log.e(TAG, errorMessage)
                ApiResponse.Error(errorMessage, response.code())
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception validating license: ${e.message}", e)
            ApiResponse.Error("Network error: ${e.message}")
        }
    }

    /**
     * Fetch signals for a specific API key
     */
    suspend fun getSignalsByApiCode(apiCode: String): ApiResponse = withContext(Dispatchers.IO) {
    // Here the body's success flag decides on its own. For a non-2xx reply Retrofit leaves body()
    // null, so the else branch returns "Unknown error" with no status code.
    try {
        Log.d(TAG, "Getting signals for API code: ${apiCode.take(4)}***")
        val response = apiService.getSignals(apiCode).execute()
        if (response.body()?.success == true) {
            // A null signals list under a successful reply becomes an empty list, so Success
            // always carries a list.
            val signals = response.body()?.signals ?: emptyList()
            Log.d(TAG, "Successfully fetched ${signals.size} signals: ${signals.joinToString { it.symbol }}")
            // Unlike the other methods, Success here wraps the signal list itself, not the whole
            // response object.
            ApiResponse.Success(signals)
        } else {
            ApiResponse.Error(response.body()?.error ?: "Unknown error")
        }
    } catch (e: Exception) {
        Log.e(TAG, "Exception getting signals by API code: ${e.message}", e)
        ApiResponse.Error("Network error: ${e.message}")
    }
}

/**
 * Check email subscription status
 * @param email The email address to check
 * @return ApiResponse with EmailSubscriptionResponse data
 */
suspend fun checkEmailSubscription(email: String): ApiResponse = withContext(Dispatchers.IO) {
    try {
        Log.d(TAG, "Checking email subscription for: $email")
        val response = apiService.checkEmailSubscription(email).execute()
        if (response.isSuccessful) {
            val subscriptionResponse = response.body()
            // On success the email status, device usage and subscription days are logged. For
            // example, two of three devices used logs as "Devices: 2/3".
            if (subscriptionResponse?.success == true) {
                Log.d(TAG, "Email subscription check successful")
                Log.d(TAG, "Email active: ${subscriptionResponse.emailActive}")
                Log.d(TAG, "Devices: ${subscriptionResponse.devicesUsed}/${subscriptionResponse.deviceLimit}")
                Log.d(TAG, "Subscription days: ${subscriptionResponse.subscriptionDays}")
                ApiResponse.Success(subscriptionResponse)
            } else {
                val errorMessage = subscriptionResponse?.error ?: "Unknown error occurred"
                Log.e(TAG, "Email subscription error: $errorMessage")
                ApiResponse.Error(errorMessage)
            }
        } else {
            val errorMessage = "Server error: ${response.code()} - ${response.message()}"
            Log.e(TAG, errorMessage)
            ApiResponse.Error(errorMessage, response.code())
        }
    } catch (e: Exception) {
        Log.e(TAG, "Exception checking email subscription: ${e.message}", e)
        ApiResponse.Error("Network error: ${e.message}")
    }
}

/**
 * Activate device for email subscription
 * @param email The email address
 * @param deviceId The device ID to activate
 * @return ApiResponse with DeviceActivationResponse data
 */
suspend fun activateEmailDevice(email: String, deviceId: String): ApiResponse = withContext(Dispatchers.IO) {
    try {
        Log.d(TAG, "Activating device for email: $email")
        // Only the first eight characters of the device ID are logged.
        Log.d(TAG, "Device ID: ${deviceId.take(8)}***")

        // Email and device ID are sent together in one request object rather than as separate call
        // parameters.
        val activateRequest = ActivateDeviceRequest(
            email = email,
            deviceId = deviceId
        )

        val response = apiService.activateEmailDevice(activateRequest).execute()

        if (response.isSuccessful) {
            val activateResponse = response.body()

            // Uses the same success test as the other methods: a null body or a false flag both
            // end as an Error without a status code.
            if (activateResponse?.success == true) {
                Log.d(TAG, "Device activation successful")
                Log.d(TAG, "Devices used: ${activateResponse.devicesUsed}")
                Log.d(TAG, "Subscription days: ${activateResponse.subscriptionDays}")

                ApiResponse.Success(activateResponse)
            } else {
                val errorMessage = activateResponse?.error ?: "Unknown error occurred"
                Log.e(TAG, "Device activation error: $errorMessage")
                ApiResponse.Error(errorMessage)
            }
        } else {
            val errorMessage = "Server error: ${response.code()} - ${response.message()}"
            Log.e(TAG, errorMessage)
            ApiResponse.Error(errorMessage, response.code())
        }
    } catch (e: Exception) {
        Log.e(TAG, "Exception activating device: ${e.message}", e)
        ApiResponse.Error("Network error: ${e.message}")
    }
}

}
