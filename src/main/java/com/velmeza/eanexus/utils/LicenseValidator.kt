/*
 * Keeps the app's license state in one private SharedPreferences file, filled from a remote
 * validation call. validateLicense and refreshLicenseStatus send the key and device id to the API
 * and pass responses to saveLicenseDetails. That method writes global "current license" entries,
 * per-license entries named by appending the key to a prefix, a JSON copy and the set of all known
 * keys. setActiveLicense copies a license's saved JSON back into the global entries, and the
 * checks and getters read the active key, falling back to the last saved key. removeLicense
 * deletes a key's per-license entries, and the global ones too if that key is current.
 */
package com.velmeza.eanexus.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.velmeza.eanexus.api.ApiService
import com.velmeza.eanexus.api.LicenseResponse
import com.velmeza.eanexus.api.getStatusMessage
import com.velmeza.eanexus.api.isLicenseUsable
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

class LicenseValidator(private val context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Shared by validateLicense and refreshLicenseStatus for the same validation request.
     */
    private val apiService = ApiService.create(context, true)

    companion object {
        private const val TAG = "LicenseValidator"
        private const val PREFS_NAME = "LicensePrefs"

        // License keys
        private const val KEY_LICENSE = "license_key"
        // Expiry is stored as epoch milliseconds; 0 means unknown or none, and isLicenseValid
        // skips the date check for it.
        private const val KEY_EXPIRY = "expiry_date"
        private const val KEY_PRODUCT_NAME = "product_name"
        private const val KEY_API_CODE = "api_code"
        private const val KEY_PRODUCT_ID = "product_id"

        // Multi-license specific keys
        private const val KEY_ACTIVE_LICENSE = "active_license_key"
        // Holds a string set of every key saved by saveLicenseDetails; removeLicense takes keys
        // out of it.
        private const val KEY_ALL_LICENSES = "all_licenses"
        // Prefixes ending in an underscore are joined with a license key, so this prefix plus key
        // ABC gives "license_details_ABC"; each license gets its own entries this way.
        private const val KEY_LICENSE_DETAILS = "license_details_"
        private const val KEY_REQUIRES_SUBSCRIPTION = "requires_subscription_"
        private const val KEY_SUBSCRIPTION_ACTIVE = "subscription_active_"
        private const val KEY_LICENSE_TYPE = "license_type_"

        // Mentor related keys
        private const val KEY_MENTOR_ID = "mentor_id_"
        private const val KEY_MENTOR_USERNAME = "mentor_username_"
        private const val KEY_USER_NAME = "user_name_"

        // Server dates are parsed with this pattern in the device's default locale and time zone,
        // so the stored time is local midnight of that day.
        private const val DATE_FORMAT = "yyyy-MM-dd"
    }

    /**
     * Returns true only when the HTTP call succeeds, a body is present and isLicenseUsable holds;
     * only then are details saved. Any exception, including a network failure, yields false. The
     * key is not made active here; saveLicense or setActiveLicense does that.
     */
    fun validateLicense(licenseKey: String): Boolean {
        return try {
            // Only the first 8 characters of the key are logged.
            Log.d(TAG, "Validating license: ${licenseKey.take(8)}...")

            val call = apiService.validateLicense(
                licenseKey = licenseKey,
                deviceId = ApiService.deviceId
            )

            // The response is used as soon as execute() returns, so the caller waits for the
            // network round trip; refreshLicenseStatus runs the same request on its own thread.
            val response = call.execute()

            if (response.isSuccessful) {
                val licenseResponse = response.body()
                Log.d(TAG, "License validation response: $licenseResponse")

                if (licenseResponse != null && licenseResponse.isLicenseUsable()) {
                    saveLicenseDetails(licenseKey, licenseResponse)
                    Log.d(TAG, "License validated successfully: ${licenseResponse.getStatusMessage()}")
                    true
                } else {
                    // A null body and an unusable license both end here; the fallback text is used
                    // only for the null body.
                    val errorMsg = licenseResponse?.getStatusMessage() ?: "License validation failed"
                    Log.w(TAG, "License validation failed: $errorMsg")
                    false
                }
            } else {
                Log.e(TAG, "License validation failed with code: ${response.code()}")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error validating license", e)
            false
        }
    }

    /**
     * Everything goes into one editor applied at the end, so the global entries, per-license
     * entries, JSON copy and key set change together in memory. Null response fields are skipped,
     * leaving any earlier stored value in place, except in the JSON, where they get defaults such
     * as "Unknown", 0, "" or a device limit of 1.
     */
    private fun saveLicenseDetails(licenseKey: String, response: LicenseResponse) {
        val editor = prefs.edit()

        // Save basic license info
        editor.putString(KEY_LICENSE, licenseKey)
        // Passing a null product name to putString removes the entry, so getProductName then
        // returns "Unknown Product".
        editor.putString(KEY_PRODUCT_NAME, response.productName)
        response.productId?.let { editor.putInt(KEY_PRODUCT_ID, it) }
        response.apiCode?.let { editor.putString(KEY_API_CODE, it) }

        // Save expiry date
        response.expiryDate?.let { dateString ->
            try {
                val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
                val expiryDate = dateFormat.parse(dateString)
                // A parse that yields null or throws stores 0, which isLicenseValid treats as no
                // expiry; a null expiry string writes nothing and keeps the old value.
                editor.putLong(KEY_EXPIRY, expiryDate?.time ?: 0)
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing expiry date: $dateString", e)
                editor.putLong(KEY_EXPIRY, 0)
            }
        }

        // Save subscription info
        editor.putBoolean(KEY_REQUIRES_SUBSCRIPTION + licenseKey, response.requiresSubscription)
        response.subscriptionActive?.let {
            editor.putBoolean(KEY_SUBSCRIPTION_ACTIVE + licenseKey, it)
        }
        // The type string comes only from requiresSubscription; getLicenseType reads it back with
        // "perpetual" as default.
        editor.putString(KEY_LICENSE_TYPE + licenseKey,
            if (response.requiresSubscription) "subscription" else "perpetual")

        // Save mentor info
        response.mentorId?.let { editor.putInt(KEY_MENTOR_ID + licenseKey, it) }
        response.mentorUsername?.let { editor.putString(KEY_MENTOR_USERNAME + licenseKey, it) }
        response.userName?.let { editor.putString(KEY_USER_NAME + licenseKey, it) }

        // Save full license details as JSON for reference
        val json = JSONObject().apply {
            put("licenseKey", licenseKey)
            put("productName", response.productName ?: "Unknown")
            put("productId", response.productId ?: 0)
            put("expiryDate", response.expiryDate ?: "")
            put("apiCode", response.apiCode ?: "")
            put("requiresSubscription", response.requiresSubscription)
            put("subscriptionActive", response.subscriptionActive ?: false)
            put("licenseType", if (response.requiresSubscription) "subscription" else "perpetual")
            put("deviceLimit", response.deviceLimit ?: 1)
            put("devicesUsed", response.devicesUsed ?: 0)
            put("mentorId", response.mentorId ?: 0)
            put("mentorUsername", response.mentorUsername ?: "")
            put("userName", response.userName ?: "")
        }
        editor.putString(KEY_LICENSE_DETAILS + licenseKey, json.toString())

        // Add to all licenses set
        val allLicenses = getAllLicenses().toMutableSet()
        allLicenses.add(licenseKey)
        editor.putStringSet(KEY_ALL_LICENSES, allLicenses)

        editor.apply()
        Log.d(TAG, "License details saved for: ${licenseKey.take(8)}... with mentor: ${response.mentorUsername}")
    }

    /**
     * Stores the key as the last used key and makes it active without contacting the server;
     * product fields come only from details saved earlier for that key.
     */
    fun saveLicense(licenseKey: String) {
        // Save the basic license key
        prefs.edit().putString(KEY_LICENSE, licenseKey).apply()
        setActiveLicense(licenseKey)

        // When manually saving, we don't have full details
        Log.d(TAG, "License saved: ${licenseKey.take(8)}...")
    }

    /**
     * Uses two separate apply() calls: the active key is written first. Then, only if saved JSON
     * details exist for the key, the product name, API code, product id and expiry are copied into
     * the global entries. Without details, the global entries keep the previous license's values.
     */
    fun setActiveLicense(licenseKey: String) {
        prefs.edit().putString(KEY_ACTIVE_LICENSE, licenseKey).apply()

        // Update current license info from saved details
        val details = getLicenseDetails(licenseKey)
        details?.let {
            val editor = prefs.edit()
            // A missing value gives null through as?, which removes the stored entry.
            editor.putString(KEY_PRODUCT_NAME, it["productName"] as? String)
            editor.putString(KEY_API_CODE, it["apiCode"] as? String)
            (it["productId"] as? Int)?.let { id -> editor.putInt(KEY_PRODUCT_ID, id) }

            // Update expiry date
            (it["expiryDate"] as? String)?.let { dateStr ->
                if (dateStr.isNotEmpty()) {
                    try {
                        val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
                        val expiryDate = dateFormat.parse(dateStr)
                        editor.putLong(KEY_EXPIRY, expiryDate?.time ?: 0)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing expiry date", e)
                    }
                }
            }
            editor.apply()
        }

        Log.d(TAG, "Active license set: ${licenseKey.take(8)}...")
    }

    /**
     * The key set by setActiveLicense wins; otherwise the key last written by saveLicenseDetails
     * or saveLicense counts as current, even if it was never activated.
     */
    fun getActiveLicenseKey(): String? {
        // First try to get the active license key, then fall back to the last used key
        val activeKey = prefs.getString(KEY_ACTIVE_LICENSE, null)
        if (activeKey != null) {
            return activeKey
        }

        // Fall back to the regular license key
        val fallbackKey = prefs.getString(KEY_LICENSE, null)
        return fallbackKey
    }

    /**
     * Subscription flags are read for the active key, but expiry comes from the global entry,
     * which holds whatever was last saved or activated. Example: an expiry of 0 skips the date
     * check and returns true; a stored time before now returns false.
     */
    fun isLicenseValid(): Boolean {
        val activeLicenseKey = getActiveLicenseKey() ?: return false

        // Check if subscription is required and active
        if (requiresSubscription(activeLicenseKey) && !isSubscriptionActive(activeLicenseKey)) {
            Log.w(TAG, "License requires active subscription")
            return false
        }

        // Check expiry date
        val expiryTime = getLicenseExpiryDate()
        if (expiryTime > 0 && System.currentTimeMillis() > expiryTime) {
            Log.w(TAG, "License has expired")
            return false
        }

        return true
    }

    /**
     * Defaults to false, so a key never saved by saveLicenseDetails counts as not needing a
     * subscription.
     */
    fun requiresSubscription(licenseKey: String): Boolean {
        return prefs.getBoolean(KEY_REQUIRES_SUBSCRIPTION + licenseKey, false)
    }

    /**
     * When a subscription is required but no active flag was stored, this reads false.
     */
    fun isSubscriptionActive(licenseKey: String): Boolean {
        if (!requiresSubscription(licenseKey)) {
            return true // Not subscription-based, always active
        }
        return prefs.getBoolean(KEY_SUBSCRIPTION_ACTIVE + licenseKey, false)
    }

    fun getLicenseType(licenseKey: String): String {
        return prefs.getString(KEY_LICENSE_TYPE + licenseKey, "perpetual") ?: "perpetual"
    }

    /**
     * Example: a required subscription with a stored active flag of false gives "Subscription
     * (Inactive)".
     */
    fun getLicenseTypeDisplay(licenseKey: String): String {
        return when {
            !requiresSubscription(licenseKey) -> "Perpetual License"
            isSubscriptionActive(licenseKey) -> "Subscription (Active)"
            else -> "Subscription (Inactive)"
        }
    }

    fun getLicenseStatusMessage(licenseKey: String): String {
        return when {
            !requiresSubscription(licenseKey) -> "No subscription required"
            isSubscriptionActive(licenseKey) -> "Subscription active"
            else -> "Subscription inactive"
        }
    }

    /**
     * Returns false early for a missing key or an inactive required subscription; otherwise the
     * answer comes from isLicenseValid, which also checks expiry.
     */
    fun canUseLicense(): Boolean {
        val activeLicense = getActiveLicenseKey() ?: return false

        // Check if subscription is required and active
        if (requiresSubscription(activeLicense) && !isSubscriptionActive(activeLicense)) {
            return false
        }

        return isLicenseValid()
    }

    /**
     * Empty when nothing has been saved yet.
     */
    fun getAllLicenses(): Set<String> {
        return prefs.getStringSet(KEY_ALL_LICENSES, emptySet()) ?: emptySet()
    }

    /**
     * Returns null when no JSON was stored for the key. Required fields use get*, so a missing one
     * throws and also leads to null; the mentor and user fields use opt* with defaults of 0 and
     * "".
     */
    fun getLicenseDetails(licenseKey: String): Map<String, Any>? {
        val detailsJson = prefs.getString(KEY_LICENSE_DETAILS + licenseKey, null) ?: return null

        try {
            val json = JSONObject(detailsJson)
            return mapOf(
                "licenseKey" to json.getString("licenseKey"),
                "productName" to json.getString("productName"),
                "productId" to json.getInt("productId"),
                "expiryDate" to json.getString("expiryDate"),
                "apiCode" to json.getString("apiCode"),
                "requiresSubscription" to json.getBoolean("requiresSubscription"),
                "subscriptionActive" to json.getBoolean("subscriptionActive"),
                "licenseType" to json.getString("licenseType"),
                "deviceLimit" to json.getInt("deviceLimit"),
                "devicesUsed" to json.getInt("devicesUsed"),
                "mentorId" to json.optInt("mentorId", 0),
                "mentorUsername" to json.optString("mentorUsername", ""),
                "userName" to json.optString("userName", "")
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing license details", e)
            return null
        }
    }

    /**
     * The per-license entry is tried first; a missing or empty value falls back to the JSON
     * details, where "" is returned as is.
     */
    fun getMentorUsername(): String? {
        val activeLicenseKey = getActiveLicenseKey() ?: return null

        // First check individual storage
        val username = prefs.getString(KEY_MENTOR_USERNAME + activeLicenseKey, null)
        if (!username.isNullOrEmpty()) {
            return username
        }

        // If not found, check in license details
        val details = getLicenseDetails(activeLicenseKey)
        return details?.get("mentorUsername") as? String
    }

    /**
     * Same lookup order as getMentorUsername, applied to the user name.
     */
    fun getUserName(): String? {
        val activeLicenseKey = getActiveLicenseKey() ?: return null

        // First check individual storage
        val userName = prefs.getString(KEY_USER_NAME + activeLicenseKey, null)
        if (!userName.isNullOrEmpty()) {
            return userName
        }

        // If not found, check in license details
        val details = getLicenseDetails(activeLicenseKey)
        return details?.get("userName") as? String
    }

    /**
     * 0 means absent in both places. Example: a stored entry of 0 with a JSON mentorId of 42 gives
     * 42; both 0 gives null.
     */
    fun getMentorId(): Int? {
        val activeLicenseKey = getActiveLicenseKey() ?: return null

        // First check individual storage
        val mentorId = prefs.getInt(KEY_MENTOR_ID + activeLicenseKey, 0)
        if (mentorId == 0) {
            // If not found, check in license details
            val details = getLicenseDetails(activeLicenseKey)
            return (details?.get("mentorId") as? Int)?.takeIf { it > 0 }
        }

        return if (mentorId > 0) mentorId else null
    }

    /**
     * Returns null without an active key; otherwise the mentor username when non-empty, else the
     * user name.
     */
    fun getOwnerName(): String? {
        // Priority: 1. License owner (mentorUsername), 2. User name
        getActiveLicenseKey() ?: return null

        // Try to get mentor username (the actual license owner)
        val mentorUsername = getMentorUsername()
        if (!mentorUsername.isNullOrEmpty()) {
            return mentorUsername
        }

        // Fall back to the user name
        return getUserName()
    }

    /**
     * All removals go on one editor. The active check runs before apply(), so it sees the stored
     * key. It also matches when the key is only the fallback last-used key; then the global
     * entries and both key entries are cleared too.
     */
    fun removeLicense(licenseKey: String) {
        val allLicenses = getAllLicenses().toMutableSet()
        allLicenses.remove(licenseKey)

        val editor = prefs.edit()
        editor.putStringSet(KEY_ALL_LICENSES, allLicenses)
        editor.remove(KEY_LICENSE_DETAILS + licenseKey)
        editor.remove(KEY_REQUIRES_SUBSCRIPTION + licenseKey)
        editor.remove(KEY_SUBSCRIPTION_ACTIVE + licenseKey)
        editor.remove(KEY_LICENSE_TYPE + licenseKey)
        editor.remove(KEY_MENTOR_ID + licenseKey)
        editor.remove(KEY_MENTOR_USERNAME + licenseKey)
        editor.remove(KEY_USER_NAME + licenseKey)

        // If this was the active license, clear it
        if (getActiveLicenseKey() == licenseKey) {
            editor.remove(KEY_ACTIVE_LICENSE)
            editor.remove(KEY_LICENSE)
            editor.remove(KEY_PRODUCT_NAME)
            editor.remove(KEY_API_CODE)
            editor.remove(KEY_PRODUCT_ID)
            editor.remove(KEY_EXPIRY)
        }

        editor.apply()
        Log.d(TAG, "License removed: ${licenseKey.take(8)}...")
    }

    /**
     * Sends the same request as validateLicense, but on a new thread, and saves details whenever a
     * body arrives, even when isLicenseUsable is false. The callback runs on that background
     * thread, so callers must post any UI work to the main thread. The key is not made active.
     */
    fun refreshLicenseStatus(licenseKey: String, callback: (Boolean, String?) -> Unit) {
        // The callback is invoked on the background thread
        Thread {
            try {
                val call = apiService.validateLicense(
                    licenseKey = licenseKey,
                    deviceId = ApiService.deviceId
                )

                val response = call.execute()

                if (response.isSuccessful) {
                    val licenseResponse = response.body()
                    if (licenseResponse != null) {
                        // Save updated details (including mentor info)
                        saveLicenseDetails(licenseKey, licenseResponse)

                        val isValid = licenseResponse.isLicenseUsable()
                        val message = licenseResponse.getStatusMessage()
                        callback(isValid, message)
                    } else {
                        callback(false, "Failed to refresh license status")
                    }
                } else {
                    // HTTP failures report the status code, for example "Server error: 500".
                    callback(false, "Server error: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error refreshing license", e)
                callback(false, "Error: ${e.message}")
            }
        }.start()
    }

    fun getLicenseKey(): String? {
        return getActiveLicenseKey()
    }

    /**
     * 0 when no expiry was ever stored.
     */
    fun getLicenseExpiryDate(): Long {
        return prefs.getLong(KEY_EXPIRY, 0)
    }

    fun getProductName(): String {
        return prefs.getString(KEY_PRODUCT_NAME, "Unknown Product") ?: "Unknown Product"
    }

    fun getApiCode(): String? {
        return prefs.getString(KEY_API_CODE, null)
    }

    fun getProductId(): Int {
        return prefs.getInt(KEY_PRODUCT_ID, 0)
    }
}
