/*
 * Checks how PairsActivity loads its symbols when no api code is passed in its intent. With
 * nothing stored, it must show a toast and finish. Once a license has been stored through
 * LicenseValidator's private saveLicenseDetails, it must load three symbols for that license's api
 * code. Reflection is used so the stored data has exactly the layout the validator itself writes.
 */
package com.velmeza.eanexus

import com.velmeza.eanexus.api.LicenseResponse
import com.velmeza.eanexus.utils.LicenseValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** J13 load: PairsActivity lists the symbols of the stored license's api code from the shop stand-in. */
@RunWith(RobolectricTestRunner::class)
class PairsLoadTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val shop = ShopStandIn()

    @Test
    fun listsSymbolsOfStoredApiCode_withoutCredentialsFinishes() {
        // No api code, key or product id.
        val none = Robolectric.buildActivity(PairsActivity::class.java).setup().get()
        // Finishing is awaited rather than asserted at once because it only follows the activity's
        // own check of stored credentials.
        idleUntil { none.isFinishing }
        assertEquals("No valid credentials", ShadowToast.getTextOfLatestToast())

        // A license stored as after a successful validation (the validator's own saver).
        LicenseValidator::class.java
            .getDeclaredMethod("saveLicenseDetails", String::class.java, LicenseResponse::class.java)
            .apply { isAccessible = true }
            .invoke(LicenseValidator(app), "KEY-1", LicenseResponse(success = true, productName = "Aurum Trend EA",
                productId = 1, apiCode = "AURUM01", expiryDate = "2099-12-31"))
        val a = Robolectric.buildActivity(PairsActivity::class.java).setup().get()
        // The toast is the sign that loading ended, and the count in it must match the list
        // checked next.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Loaded 3 symbols" }
        assertEquals(listOf("EURUSD", "GBPUSD", "XAUUSD"), a.getAllPairs().map { it.symbol })
        assertTrue(!a.isFinishing)
    }
}
