/*
 * Stores the account fields and the MetaTrader logins in a private preferences file. The logins
 * form one JSON array string. Every method reads it whole through readList, changes a copy in
 * memory and writes the whole string back, so appending keeps save order. A missing or unparsable
 * string acts as an empty list.
 */
package com.velmeza.eanexus.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Keeps the signed-in user's account details and the saved MetaTrader logins. The logins are one
 * JSON list, in the order they were saved.
 */
class CredentialsManager(private val context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "CredentialsManager"
        private const val PREFS_NAME = "CredentialsPrefs"

        // Account keys
        private const val KEY_USER_ID = "user_id"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_LICENSE_KEY = "license_key"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_EMAIL = "user_email"

        // MetaTrader logins
        private const val KEY_TRADING_CREDENTIALS = "trading_credentials"
    }

    /**
     * Each account setter writes its one key with apply, so values saved by separate calls are not
     * committed together.
     */
    fun saveUserId(userId: String) {
        prefs.edit().putString(KEY_USER_ID, userId).apply()
    }

    fun saveAuthToken(token: String) {
        prefs.edit().putString(KEY_AUTH_TOKEN, token).apply()
    }

    fun saveLicenseKey(licenseKey: String) {
        prefs.edit().putString(KEY_LICENSE_KEY, licenseKey).apply()
    }

    fun saveUserName(name: String) {
        prefs.edit().putString(KEY_USER_NAME, name).apply()
    }

    fun saveUserEmail(email: String) {
        prefs.edit().putString(KEY_USER_EMAIL, email).apply()
    }

    /**
     * Add a MetaTrader login. serverUrl is the terminal's URL and becomes the credentials' server.
     * @return The id of the new entry
     */
    fun saveCredentials(
        platform: String,
        serverUrl: String,
        loginId: String,
        password: String,
        serverId: String,
        accountCurrency: String
    ): String {
        // The id is random rather than derived from the login, so saving the same login twice
        // gives two entries with different ids.
        val id = UUID.randomUUID().toString()
        val list = readList()
        list.put(JSONObject().apply {
            put("id", id)
            put("platform", platform)
            put("server", serverUrl)
            put("loginId", loginId)
            put("password", password)
            put("serverId", serverId)
            put("accountCurrency", accountCurrency)
        })
        prefs.edit().putString(KEY_TRADING_CREDENTIALS, list.toString()).apply()
        Log.d(TAG, "Credentials saved for $platform: $id")
        return id
    }

    /**
     * Remove every saved login of the given platform.
     */
    fun clearPlatformCredentials(platform: String) {
        // Builds a new array of the entries to keep. An entry without a platform key reads as an
        // empty string through optString, so it is kept unless platform is empty too.
        val list = readList()
        val kept = JSONArray()
        for (i in 0 until list.length()) {
            val item = list.getJSONObject(i)
            if (item.optString("platform") != platform) kept.put(item)
        }
        prefs.edit().putString(KEY_TRADING_CREDENTIALS, kept.toString()).apply()
        // Example: three saved entries, two of them MT4, leave one entry and log "Cleared 2
        // credential(s) for MT4".
        Log.d(TAG, "Cleared ${list.length() - kept.length()} credential(s) for $platform")
    }

    /**
     * The login with this id, or the first saved one when id is null.
     */
    fun getCredentials(id: String? = null): TradingCredentials? {
        val all = getAllCredentials()
        // Because entries are appended, a null id gives the oldest saved login. An unknown id or
        // an empty list gives null.
        return if (id == null) all.firstOrNull() else all.find { it.id == id }
    }

    fun getAllCredentials(): List<TradingCredentials> {
        val list = readList()
        // getString throws JSONException on a missing key, so one entry lacking any of these
        // fields makes the whole call throw.
        return (0 until list.length()).map { i ->
            val item = list.getJSONObject(i)
            TradingCredentials(
                id = item.getString("id"),
                platform = item.getString("platform"),
                server = item.getString("server"),
                loginId = item.getString("loginId"),
                password = item.getString("password"),
                accountCurrency = item.getString("accountCurrency")
            )
        }
    }

    fun hasCredentials(): Boolean {
        return readList().length() > 0
    }

    private fun readList(): JSONArray {
        val stored = prefs.getString(KEY_TRADING_CREDENTIALS, null) ?: return JSONArray()
        return try {
            JSONArray(stored)
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing saved credentials", e)
            JSONArray()
        }
    }
}
