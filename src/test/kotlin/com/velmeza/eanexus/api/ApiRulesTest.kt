/*
 * Checks how ApiHelper turns the shop server's replies into ApiResponse values, and that
 * LicenseValidator stores nothing for a license the server refuses. runBlocking keeps the suspend
 * calls in order on the test thread, which matters because the last case stops the server.
 */
package com.velmeza.eanexus.api

import android.content.Context
import com.velmeza.eanexus.ShopStandIn
import com.velmeza.eanexus.utils.LicenseValidator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Rules the jobs rest on: ApiHelper's reply mapping and the validator on a refused license. */
@RunWith(RobolectricTestRunner::class)
class ApiRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val shop = ShopStandIn()

    @Test
    fun apiHelperMapsReplies() = runBlocking {
        // One helper serves all three calls, so only the server's reply, or its absence, differs
        // between them.
        val helper = ApiHelper(app)
        // 2xx with success false: an Error with the reply's message and no code.
        assertEquals(ApiResponse.Error("Product not found"), helper.getProductImagesByApiCode("NOPE"))
        // Non-2xx: an Error with its status code.
        assertEquals(ApiResponse.Error("API error: 403", 403), helper.getSymbolsByLicense("KEY-1"))
        // No server: the exception becomes a network error.
        shop.stop()
        // The rule's server was just stopped, so the connection fails. The cast fails if anything
        // other than an Error came back.
        val down = helper.getSymbolsByApiCode("AURUM01") as ApiResponse.Error
        assertTrue(down.message, down.message.startsWith("Network error: "))
        // A network failure has no HTTP status, so code stays null.
        assertEquals(null, down.code)
    }

    @Test
    fun refusedLicenseIsNotStored() {
        val validator = LicenseValidator(app)
        // The stub answers every license check with a 403, so validation returns false.
        assertFalse(validator.validateLicense("KEY-1"))
        // An empty LicensePrefs file shows that nothing at all, not even the key, was written for
        // the refused license.
        assertTrue(app.getSharedPreferences("LicensePrefs", Context.MODE_PRIVATE).all.isEmpty())
    }
}
