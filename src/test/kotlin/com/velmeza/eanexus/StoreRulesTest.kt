/*
 * Checks two preference-backed stores. For SubscriptionManager, it checks expiry, days remaining
 * and the expiring-soon flag as saves of different lengths overwrite each other. For
 * SymbolsManager, it checks that SymbolPreferences survive a save and reload. Fresh manager
 * instances read what earlier ones wrote, which shows the values live in storage and not in one
 * object.
 */
package com.velmeza.eanexus

import com.velmeza.eanexus.models.SymbolPreferences
import com.velmeza.eanexus.utils.SubscriptionManager
import com.velmeza.eanexus.utils.SymbolsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoreRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun subscriptionExpiryAndDaysRemaining() {
        val subs = SubscriptionManager(app)
        assertFalse(subs.hasActiveSubscription())
        assertEquals(0, subs.getDaysRemaining())

        subs.saveSubscription("Yearly", 365, "pay-1")
        assertTrue(subs.hasActiveSubscription())
        // A new SubscriptionManager reads back 365, so the count comes from what saveSubscription
        // stored.
        assertEquals(365, SubscriptionManager(app).getDaysRemaining())
        assertEquals("Yearly", subs.getSubscriptionType())
        assertFalse(subs.isExpiringSoon())

        subs.saveSubscription("Monthly", 7, "pay-2")
        // Seven days left counts as expiring soon, while 365 did not.
        assertTrue(subs.isExpiringSoon())

        // A negative day count gives an already expired subscription. It is inactive, shows 0 days
        // rather than a negative number, and is not flagged as expiring soon.
        subs.saveSubscription("Monthly", -1, "pay-3")
        assertFalse(subs.hasActiveSubscription())
        assertEquals(0, subs.getDaysRemaining())
        assertFalse(subs.isExpiringSoon())
    }

    @Test
    fun symbolPreferencesRoundTrip() {
        // With nothing saved, the loaded value equals a default SymbolPreferences.
        assertEquals(SymbolPreferences(), SymbolsManager(app).getSymbolPreferences())

        // Every field is non-default, including the per-symbol lot sizes, the trade counts and a
        // 0.0 default lot size, so the reload must bring each one back for the check to pass.
        val prefs = SymbolPreferences(
            useAllSymbols = true,
            selectedSymbols = setOf("XAUUSD", "EURUSD"),
            defaultLotSize = 0.0,
            symbolLotSizes = mapOf("XAUUSD" to 0.05, "EURUSD" to 0.1),
            symbolTrades = mapOf("XAUUSD" to 3, "EURUSD" to 1)
        )
        SymbolsManager(app).saveSymbolPreferences(prefs)
        assertEquals(prefs, SymbolsManager(app).getSymbolPreferences())
    }
}
