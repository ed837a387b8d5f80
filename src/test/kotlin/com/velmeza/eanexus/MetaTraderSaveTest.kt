/*
 * Checks that MetaTraderActivity saves MT5 and MT4 credentials through CredentialsManager and
 * restores them into its spinners and fields when reopened. It also checks that the activity
 * refuses to save while a required field is empty. Each step opens a fresh activity on the same
 * application, so anything a reopened screen shows can only come from stored data. The helpers
 * type, pick and save act on views by id. Every spinner pick is followed by settle so that
 * cascading selection callbacks finish before the next field is touched.
 */
package com.velmeza.eanexus

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.velmeza.eanexus.utils.CredentialsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MetaTraderSaveTest {
    /**
     * One application object backs every opened activity and every CredentialsManager instance, so
     * a save made through one screen is visible to the next open within the test.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the screen and lets its spinners settle (selection callbacks and the restore's posts). */
    private fun open(): MetaTraderActivity =
        Robolectric.buildActivity(MetaTraderActivity::class.java).setup().get().also { settle() }

    /**
     * Advancing the clock 500 ms also runs posts scheduled with a delay of up to that long, which
     * a plain idle() would leave queued.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun MetaTraderActivity.text(id: Int) = findViewById<EditText>(id).text.toString()
    private fun MetaTraderActivity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)
    private fun MetaTraderActivity.pick(id: Int, item: String) {
        val spinner = findViewById<Spinner>(id)
        // Finds the item's position by equality with the adapter's item; first throws if the
        // spinner does not list it, so a wrong name fails the test at the pick.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == item })
        settle()
    }
    private fun MetaTraderActivity.selected(id: Int) = findViewById<Spinner>(id).selectedItem?.toString()
    private fun MetaTraderActivity.save() = findViewById<View>(R.id.btnSaveConnection).performClick()

    @Test
    fun mt5AndMt4AreSavedAndRestored() {
        val mt5 = open()
        mt5.pick(R.id.spinnerBroker, "Deriv")
        mt5.pick(R.id.spinnerServer, "DerivSVG-Server")
        mt5.type(R.id.etLoginId, "5551234")
        mt5.type(R.id.etPassword, "secret5")
        mt5.save()
        // single() also asserts that exactly one credential entry exists after the first save.
        val saved5 = CredentialsManager(app).getAllCredentials().single()
        assertEquals("MT5", saved5.platformType)
        assertEquals("https://mt5-real01-web-svg.deriv.com", saved5.server)
        // The broker and server names are stored joined by a spaced hyphen in accountCurrency.
        assertEquals("Deriv - DerivSVG-Server", saved5.accountCurrency)
        assertEquals("5551234", saved5.accountId)

        val again5 = open()
        assertEquals("MT5", again5.selected(R.id.spinnerPlatform))
        assertEquals("Deriv", again5.selected(R.id.spinnerBroker))
        assertEquals("DerivSVG-Server", again5.selected(R.id.spinnerServer))
        assertEquals("5551234", again5.text(R.id.etLoginId))
        assertEquals("secret5", again5.text(R.id.etPassword))

        // After switching to MT4, the server is typed into the free-text server field instead of
        // being chosen from the broker and server spinners.
        again5.pick(R.id.spinnerPlatform, "MT4")
        again5.type(R.id.etServerName, "Broker-Live4")
        again5.type(R.id.etLoginId, "4441234")
        again5.type(R.id.etPassword, "secret4")
        again5.save()
        // The MT4 entry stores a fixed web-terminal address as its server, and the typed server
        // name goes to accountCurrency.
        val saved4 = CredentialsManager(app).getAllCredentials().single { it.platform == "MT4" }
        assertEquals("https://trade.mql5.com/trade", saved4.server)
        assertEquals("Broker-Live4", saved4.accountCurrency)
        // Two entries after the MT4 save show that saving one platform keeps the other platform's
        // entry instead of overwriting it.
        assertEquals(2, CredentialsManager(app).getAllCredentials().size)

        // Reopening after the MT4 save must bring back MT4 and its fields, not the earlier MT5
        // entry.
        val again4 = open()
        assertEquals("MT4", again4.selected(R.id.spinnerPlatform))
        assertEquals("Broker-Live4", again4.text(R.id.etServerName))
        assertEquals("4441234", again4.text(R.id.etLoginId))
        assertEquals("secret4", again4.text(R.id.etPassword))
    }

    @Test
    fun emptyLoginPasswordOrMt4ServerAreRefused() {
        val a = open()
        a.save()
        // Fields are checked in order: login, then password, then the server name for MT4. Each
        // refused save shows only the first missing field's message.
        assertEquals("Please enter your Login ID", ShadowToast.getTextOfLatestToast())
        a.type(R.id.etLoginId, "4441234")
        a.save()
        assertEquals("Please enter your Password", ShadowToast.getTextOfLatestToast())
        a.type(R.id.etPassword, "secret4")
        a.pick(R.id.spinnerPlatform, "MT4")
        a.save()
        assertEquals("Please enter your Server Name", ShadowToast.getTextOfLatestToast())
        // None of the three refused saves stored anything.
        assertFalse(CredentialsManager(app).hasCredentials())
    }
}
