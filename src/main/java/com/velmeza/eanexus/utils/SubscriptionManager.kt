/*
 * Stores one subscription in a private preferences file as its type, an absolute expiry time in
 * milliseconds and a payment reference. Every check compares the stored expiry with the current
 * clock, so nothing has to run when a subscription lapses. A missing expiry reads as 0 and counts
 * as expired.
 */
package com.velmeza.eanexus.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * Keeps the app subscription (bought in SubscriptionActivity or granted by email activation) on
 * the device. A subscription is active until its expiry time passes.
 */
class SubscriptionManager(private val context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "SubscriptionManager"
        private const val PREFS_NAME = "SubscriptionPrefs"

        private const val KEY_TYPE = "subscription_type"
        private const val KEY_EXPIRY = "subscription_expiry"
        private const val KEY_PAYMENT_REF = "payment_ref"

        private const val DAY_MS = 24L * 60 * 60 * 1000
        private const val EXPIRING_SOON_DAYS = 7
    }

    /**
     * Record a subscription lasting durationDays from now. It replaces any earlier one.
     */
    fun saveSubscription(type: String, durationDays: Int, paymentRef: String) {
        // Example: durationDays 30 gives now + 30 × 86,400,000 = now + 2,592,000,000 ms. DAY_MS is
        // a Long, so the product does not overflow Int.
        val expiry = System.currentTimeMillis() + durationDays * DAY_MS
        prefs.edit()
            .putString(KEY_TYPE, type)
            .putLong(KEY_EXPIRY, expiry)
            .putString(KEY_PAYMENT_REF, paymentRef)
            .apply()
        Log.d(TAG, "Subscription saved: $type for $durationDays days")
    }

    fun hasActiveSubscription(): Boolean {
        return prefs.getLong(KEY_EXPIRY, 0) > System.currentTimeMillis()
    }

    /**
     * Whole days left, a started day counting as one; 0 when there is no active subscription.
     */
    fun getDaysRemaining(): Int {
        val remaining = prefs.getLong(KEY_EXPIRY, 0) - System.currentTimeMillis()
        // Rounds up: 1.5 days left gives 2, and one millisecond left gives 1.
        return if (remaining > 0) ((remaining + DAY_MS - 1) / DAY_MS).toInt() else 0
    }

    fun getSubscriptionType(): String? {
        return prefs.getString(KEY_TYPE, null)
    }

    /**
     * True while active with EXPIRING_SOON_DAYS days or fewer left.
     */
    fun isExpiringSoon(): Boolean {
        // Example: with 7 days left this is true, and with 8 days left it is false.
        return hasActiveSubscription() && getDaysRemaining() <= EXPIRING_SOON_DAYS
    }
}
