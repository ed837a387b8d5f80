/*
 * Builds a Yoco checkout request and posts it asynchronously through one shared OkHttpClient. The
 * request carries an amount in cents, a fixed ZAR currency, three return URLs built from the shop
 * backend's base URL, and a metadata object. Both base URLs and the secret key are read from
 * system properties on every call, so they can change between calls without a new helper. Every
 * outcome becomes one CheckoutResult handed to the caller's function: a network error, an HTTP
 * error, an unusable reply, or an exception while enqueuing.
 */
package com.velmeza.eanexus.utils

import android.content.Context
import android.util.Log
import com.velmeza.eanexus.api.ApiService
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Creates Yoco checkouts (POST api/checkouts). The checkout's success, cancel and failure URLs end
 * in /payment/success, /payment/cancel and /payment/failure, which SubscriptionActivity's WebView
 * catches before they load. The callback runs on OkHttp's background thread.
 */
@Suppress("UNUSED_PARAMETER")
class YocoPaymentHelper(context: Context) {

    companion object {
        private const val TAG = "YocoPaymentHelper"

        /** System property that points the helper at another Yoco server, such as a local stand-in. */
        const val BASE_URL_PROPERTY = "eanexus.yoco.base_url"

        /** System property holding the Yoco secret key; without it no Authorization header is sent. */
        const val SECRET_KEY_PROPERTY = "eanexus.yoco.secret_key"

        const val YOCO_BASE_URL = "https://payments.yoco.com/"
        private const val CURRENCY = "ZAR"
    }

    /**
     * Outcome of createCheckout: on success checkoutUrl is the Yoco page to load, otherwise
     * errorMessage says why.
     */
    data class CheckoutResult(
        val success: Boolean,
        val checkoutUrl: String? = null,
        val checkoutId: String? = null,
        val errorMessage: String? = null
    )

    /**
     * There is one client per helper, so every checkout made through this instance shares its
     * connection pool and dispatcher threads.
     */
    private val client = OkHttpClient()

    /**
     * Returns at once, and the result arrives later through callback from whichever path ends the
     * request. amountCents is sent unchanged, so 19900 means 199.00 in the currency below.
     */
    fun createCheckout(
        amountCents: Int,
        itemName: String,
        licenseKey: String?,
        durationDays: Int,
        callback: (CheckoutResult) -> Unit
    ) {
        // The return URLs live under the shop backend; the WebView intercepts them, so they never load.
        val returnBase = (System.getProperty(ApiService.BASE_URL_PROPERTY) ?: AppConfig.API_BASE_URL).trimEnd('/')
        /**
         * Every metadata value is a string: a null licenseKey becomes "", and durationDays 30 is
         * sent as "30".
         */
        val body = JSONObject().apply {
            put("amount", amountCents)
            put("currency", CURRENCY)
            put("successUrl", "$returnBase/payment/success")
            put("cancelUrl", "$returnBase/payment/cancel")
            put("failureUrl", "$returnBase/payment/failure")
            put("metadata", JSONObject().apply {
                put("itemName", itemName)
                put("licenseKey", licenseKey ?: "")
                put("durationDays", durationDays.toString())
            })
        }

        /**
         * trimEnd removes every trailing slash, so a base written with or without "/" gives
         * exactly one slash before api/checkouts.
         */
        val baseUrl = (System.getProperty(BASE_URL_PROPERTY) ?: YOCO_BASE_URL).trimEnd('/')
        val requestBuilder = Request.Builder()
            .url("$baseUrl/api/checkouts")
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
        System.getProperty(SECRET_KEY_PROPERTY)?.let { requestBuilder.header("Authorization", "Bearer $it") }

        Log.d(TAG, "Creating checkout: $amountCents cents for $itemName")

        /**
         * The try catches exceptions thrown synchronously by build() or enqueue(); failures after
         * enqueuing arrive in onFailure instead.
         */
        try {
            client.newCall(requestBuilder.build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "Checkout request failed", e)
                    callback(CheckoutResult(false, errorMessage = e.message ?: "Network error"))
                }

                override fun onResponse(call: Call, response: Response) {
                    // The result is computed first, and the callback runs only after the finally
                    // block has closed the response. A throwing callback is therefore never
                    // reported as a second, failed result.
                    val result = try {
                        // A missing body becomes "". On a 2xx reply that makes JSONObject throw,
                        // which ends in the catch below with the parser's message.
                        val text = response.body()?.string() ?: ""
                        if (response.isSuccessful) {
                            val json = JSONObject(text)
                            // optString has a default, so a reply without redirectUrl yields a
                            // failure result rather than an exception; a missing id gives
                            // checkoutId "".
                            val redirectUrl = json.optString("redirectUrl", "")
                            if (redirectUrl.isNotEmpty()) {
                                CheckoutResult(true, redirectUrl, json.optString("id", ""))
                            } else {
                                CheckoutResult(false, errorMessage = "No redirect URL in Yoco reply")
                            }
                        } else {
                            Log.e(TAG, "Yoco returned ${response.code()}: $text")
                            // The reply body goes only to the log; the caller sees just the status
                            // code, e.g. "Yoco error 401".
                            CheckoutResult(false, errorMessage = "Yoco error ${response.code()}")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error reading checkout reply", e)
                        CheckoutResult(false, errorMessage = e.message ?: "Invalid reply")
                    } finally {
                        response.close()
                    }
                    callback(result)
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "Error creating checkout", e)
            callback(CheckoutResult(false, errorMessage = e.message ?: "Error creating checkout"))
        }
    }
}
