/*
 * Sends trade-run messages to the Android log under one tag. info and success both use info level,
 * with success text prefixed so the two can be told apart, and errors use error level.
 */
package com.velmeza.eanexus.utils

import android.content.Context
import android.util.Log

/**
 * Writes the steps of a background trade run to the log, one level per kind of entry.
 */
object TradeLogManager {
    private const val TAG = "TradeLogManager"

    fun info(context: Context, message: String) {
        Log.i(TAG, message)
    }

    fun success(context: Context, message: String) {
        Log.i(TAG, "SUCCESS: $message")
    }

    fun error(context: Context, message: String) {
        Log.e(TAG, message)
    }
}
