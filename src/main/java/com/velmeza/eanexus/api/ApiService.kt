/*
 * Declares the Retrofit endpoints for license checks, symbol and image lookups, signals, email
 * subscriptions, login, registration and the app version, with a companion that builds the service
 * and holds shared state. create should run first: it stores the application context that
 * getDeviceId needs. The set methods write volatile fields that the OkHttp interceptor reads on
 * every request, so a key set after create still applies to later calls. The extension functions
 * at the end turn a LicenseResponse into a usable flag and display text.
 */
package com.velmeza.eanexus.api

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.velmeza.eanexus.models.SymbolsResponse
import com.velmeza.eanexus.utils.AppConfig
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.UUID

/**
 * The shop backend's API. The license key, API key and auth token set through the companion travel
 * as headers with every later request.
 */
interface ApiService {

    @GET("license/validate")
    fun validateLicense(
        @Query("license_key") licenseKey: String,
        @Query("device_id") deviceId: String
    ): Call<LicenseResponse>

    /**
     * The three symbols endpoints share one path and differ only in which query parameter selects
     * the result; the product-images endpoints below follow the same pattern.
     */
    @GET("symbols")
    fun getSymbolsByApiCode(@Query("api_code") apiCode: String): Call<SymbolsResponse>

    @GET("symbols")
    fun getSymbolsByLicense(@Query("license_key") licenseKey: String): Call<SymbolsResponse>

    @GET("symbols")
    fun getSymbolsByProductId(@Query("product_id") productId: Int): Call<SymbolsResponse>

    @GET("product-images")
    fun getProductImagesByApiCode(@Query("api_code") apiCode: String): Call<ProductImagesResponse>

    @GET("product-images")
    fun getProductImages(@Query("license_key") licenseKey: String): Call<ProductImagesResponse>

    @GET("product-images")
    fun getProductImagesById(@Query("product_id") productId: Int): Call<ProductImagesResponse>

    @GET("signals")
    fun getSignals(@Query("api_code") apiCode: String): Call<SignalsResponse>

    @GET("email-subscription")
    fun checkEmailSubscription(@Query("email") email: String): Call<EmailSubscriptionResponse>

    @POST("email-subscription/activate")
    fun activateEmailDevice(@Body request: ActivateDeviceRequest): Call<DeviceActivationResponse>

    @POST("auth/login")
    fun loginUser(@Body request: LoginRequest): Call<LoginResponse>

    @POST("auth/register")
    fun registerUser(@Body request: RegisterRequest): Call<RegisterResponse>

    @GET("app/version")
    fun getLatestVersion(): Call<VersionResponse>

    companion object {
        private const val TAG = "ApiService"
        private const val PREFS_NAME = "ApiPrefs"
        private const val KEY_DEVICE_ID = "device_id"

        /** System property that points the app at another server, such as a local stand-in. */
        const val BASE_URL_PROPERTY = "eanexus.api.base_url"

        // Stays null until create runs.
        @Volatile private var appContext: Context? = null
        // Volatile so a value written on one thread is seen by the interceptor on OkHttp's
        // threads; while a field is null, its header is left out.
        @Volatile private var licenseKey: String? = null
        @Volatile private var apiKey: String? = null
        @Volatile private var authToken: String? = null

        // Recomputed on each read; the JvmName keeps this getter from clashing with the
        // getDeviceId() function on the JVM.
        val deviceId: String
            @JvmName("deviceIdValue") get() = getDeviceId()

        /**
         * Test mode logs every request with its status code. enqueue callbacks run on the main
         * thread, as Retrofit does on a device, whatever VM hosts the app.
         */
        fun create(context: Context, testMode: Boolean = false): ApiService {
            // Keeps the application context rather than the given one, so the static field does
            // not hold an activity alive.
            appContext = context.applicationContext
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val builder = chain.request().newBuilder()
                    licenseKey?.let { builder.header("X-License-Key", it) }
                    apiKey?.let { builder.header("X-API-Key", it) }
                    // For example, a token of abc is sent as "Authorization: Bearer abc".
                    authToken?.let { builder.header("Authorization", "Bearer $it") }
                    val response = chain.proceed(builder.build())
                    // Logs only after the response arrives, giving the method, the final URL and
                    // the status code; the body is not read.
                    if (testMode) Log.d(TAG, "${response.request().method()} ${response.request().url()} -> ${response.code()}")
                    response
                }
                .build()
            // The system property, when set, overrides AppConfig; Retrofit rejects a base URL that
            // does not end in "/".
            return Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: AppConfig.API_BASE_URL)
                .client(client)
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }

        /**
         * The system's Android ID, or a random id kept in preferences when the system has none.
         */
        @SuppressLint("HardwareIds")
        fun getDeviceId(): String {
            // Before create has stored a context, every caller gets "unknown".
            val context = appContext ?: return "unknown"
            // A non-null ANDROID_ID is returned directly, and the return inside let exits
            // getDeviceId.
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?.let { return it }
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // The first call without ANDROID_ID stores a new UUID, and apply writes it in the
            // background; later calls read the same stored value.
            return prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_DEVICE_ID, it).apply()
            }
        }

        // These setters accept only non-null values, so a key, once set, cannot be cleared through
        // them.
        fun setLicenseKey(key: String) {
            licenseKey = key
        }

        fun setApiKey(key: String) {
            apiKey = key
        }

        fun setAuthToken(token: String) {
            authToken = token
        }
    }
}

// Extension functions for LicenseResponse
fun LicenseResponse.isLicenseUsable(): Boolean {
    // A failed response is never usable, whatever its subscription fields say.
    if (!success) return false
    
    // For example, success true, requiresSubscription true and subscriptionActive null gives
    // false.
    return if (!requiresSubscription) {
        // Perpetual license - always usable
        true
    } else {
        // Subscription license - only usable if active
        subscriptionActive == true
    }
}

/**
 * Ignores success and branches only on the subscription fields; a null subscriptionActive falls
 * through to "Unknown".
 */
fun LicenseResponse.getLicenseTypeDisplay(): String {
    return when {
        !requiresSubscription -> "Perpetual License"
        subscriptionActive == true -> "Subscription (Active)"
        subscriptionActive == false -> "Subscription (Inactive)"
        else -> "Unknown"
    }
}

fun LicenseResponse.getStatusMessage(): String {
    return when {
        // Failure is checked first, so the server's error text takes priority; a null error gives
        // the default message.
        !success -> error ?: "License validation failed"
        !requiresSubscription -> "License active - No subscription required"
        subscriptionActive == true -> "License active - Subscription is active"
        subscriptionActive == false -> "License requires active subscription"
        subscriptionActive == null -> "License requires subscription management"
        else -> "Unknown license status"
    }
}
