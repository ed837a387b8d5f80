/*
 * Saves SymbolPreferences as one JSON object string in a private preferences file and rebuilds it
 * on read. The two methods must agree on the key names. saveSymbolPreferences writes
 * useAllSymbols, selectedSymbols, defaultLotSize, symbolLotSizes and symbolTrades, and
 * getSymbolPreferences reads exactly these.
 */
package com.velmeza.eanexus.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.velmeza.eanexus.models.SymbolPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the user's pair settings (SymbolPreferences) as one JSON entry. Without a stored entry the
 * defaults of SymbolPreferences apply.
 */
class SymbolsManager(private val context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "SymbolsManager"
        private const val PREFS_NAME = "SymbolsPrefs"
        private const val KEY_SYMBOL_PREFERENCES = "symbol_preferences"
    }

    fun getSymbolPreferences(): SymbolPreferences {
        val stored = prefs.getString(KEY_SYMBOL_PREFERENCES, null) ?: return SymbolPreferences()

        return try {
            val json = JSONObject(stored)
            // Every field is required. A missing key or a wrong type throws, and the catch below
            // then replaces the whole stored value with the defaults, not just the bad field.
            val symbols = json.getJSONArray("selectedSymbols")
            val lotSizes = json.getJSONObject("symbolLotSizes")
            // symbolTrades values are read with getInt, so a stored fractional number comes back
            // truncated.
            val trades = json.getJSONObject("symbolTrades")
            SymbolPreferences(
                useAllSymbols = json.getBoolean("useAllSymbols"),
                selectedSymbols = (0 until symbols.length()).map { symbols.getString(it) }.toSet(),
                defaultLotSize = json.getDouble("defaultLotSize"),
                symbolLotSizes = lotSizes.keys().asSequence().associateWith { lotSizes.getDouble(it) },
                symbolTrades = trades.keys().asSequence().associateWith { trades.getInt(it) }
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing symbol preferences", e)
            SymbolPreferences()
        }
    }

    fun saveSymbolPreferences(preferences: SymbolPreferences) {
        val json = JSONObject().apply {
            put("useAllSymbols", preferences.useAllSymbols)
            // JSONArray(collection) and JSONObject(map) turn the set and the maps into the JSON
            // array and objects that getSymbolPreferences expects.
            put("selectedSymbols", JSONArray(preferences.selectedSymbols))
            put("defaultLotSize", preferences.defaultLotSize)
            put("symbolLotSizes", JSONObject(preferences.symbolLotSizes))
            put("symbolTrades", JSONObject(preferences.symbolTrades))
        }
        prefs.edit().putString(KEY_SYMBOL_PREFERENCES, json.toString()).apply()
        Log.d(TAG, "Symbol preferences saved: ${preferences.selectedSymbols.size} symbols, useAll=${preferences.useAllSymbols}")
    }
}
