/*
 * Exercises PairsActivity opened with an api code. It covers selecting a symbol on the All Pairs
 * tab, editing and removing it on the allowed tab, keeping the lists filled across recreation, and
 * confirming the trade-all switch through a dialog. Every check on stored state reads
 * SymbolsManager's preferences afresh through saved. firstRow measures and lays out the list
 * itself on each try until a holder for position 0 exists, so the rows are bound before any row
 * view is touched.
 */
package com.velmeza.eanexus

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.switchmaterial.SwitchMaterial
import com.velmeza.eanexus.adapters.AllPairsAdapter
import com.velmeza.eanexus.adapters.AllowedPairsAdapter
import com.velmeza.eanexus.utils.SymbolsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PairsTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val shop = ShopStandIn()
    /**
     * Reassigned after recreate, so the helpers always act on the current activity instance.
     */
    private lateinit var a: PairsActivity

    /**
     * Kept so a test can recreate the same activity.
     */
    private lateinit var controller: ActivityController<PairsActivity>

    @Before
    fun setUp() {
        controller = Robolectric.buildActivity(PairsActivity::class.java,
            Intent(app, PairsActivity::class.java).putExtra("API_CODE", "AURUM01")).setup()
        a = controller.get()
        // Setup waits for the three symbols the API_CODE yields, so every test starts with the
        // pairs loaded.
        idleUntil { a.pairs.size == 3 }
    }

    private fun saved() = SymbolsManager(app).getSymbolPreferences()

    /** Shows the tab's page and returns the holder of the list's first row once it is laid out. */
    private fun firstRow(tab: Int, listId: Int): RecyclerView.ViewHolder {
        // Tab 1 is All Pairs and tab 0 the allowed pairs list, as allRow and allowedRow pass them.
        a.findViewById<ViewPager2>(R.id.viewPager).currentItem = tab
        var holder: RecyclerView.ViewHolder? = null
        idleUntil {
            // The list is searched in every attached fragment's view and may be null until the
            // selected page has been created.
            val rv = a.supportFragmentManager.fragments.firstNotNullOfOrNull { it.view?.findViewById<RecyclerView>(listId) }
            // Fixed exact specs of 1080 by 2000 give the list room to bind at least its first row.
            rv?.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            rv?.layout(0, 0, 1080, 2000)
            holder = rv?.findViewHolderForAdapterPosition(0)
            holder != null
        }
        // If no row ever appeared, the !! fails the test here.
        return holder!!
    }

    private fun allRow() = firstRow(1, R.id.recyclerViewAllPairs) as AllPairsAdapter.ViewHolder
    private fun allowedRow() = firstRow(0, R.id.recyclerViewAllowedPairs) as AllowedPairsAdapter.ViewHolder

    /**
     * Presses a button of the latest AlertDialog by its DialogInterface constant, then drains the
     * main looper so the click's effects are visible to the checks.
     */
    private fun pressDialog(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun selectEditAndRemovePair() {
        // All Pairs is sorted by symbol: EURUSD first. A tap selects and saves it.
        val all = allRow()
        assertEquals("EURUSD", all.tvSymbolName.text.toString())
        // The instruction title stays readable on its card.
        val page = a.supportFragmentManager.fragments.firstNotNullOf { f ->
            f.view?.takeIf { it.findViewById<View>(R.id.recyclerViewAllPairs) != null } }
        // The card background and the title text must differ in color, otherwise the title would
        // not be readable on the card.
        assertNotEquals(page.findViewById<CardView>(R.id.instructionsCard).cardBackgroundColor.defaultColor,
            page.findViewById<TextView>(R.id.tvInstructionTitle).currentTextColor)
        all.cardPair.performClick()
        assertEquals(setOf("EURUSD"), saved().selectedSymbols)
        // A newly selected symbol is stored with a lot size of 0.02, and, as checked further down,
        // one trade.
        assertEquals(0.02, saved().symbolLotSizes["EURUSD"]!!, 1e-9)
        // allRow is called again on each try to pick up the holder after rebinding, until the
        // checkmark shows.
        idleUntil { allRow().tvCheckmark.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, allRow().tvCheckmark.visibility)

        val allowed = allowedRow()
        assertEquals("EURUSD", allowed.tvSymbolName.text.toString())
        // Each triple is an invalid lot size and trade count pair with the toast it must produce:
        // an empty field, non-numeric text, then a zero count.
        for ((lot, trades, message) in listOf(
            Triple("", "2", "Please fill all fields"),
            Triple("abc", "2", "Please enter valid numbers"),
            Triple("0.1", "0", "Values must be greater than 0"))) {
            allowed.etLotSize.setText(lot)
            allowed.etNumberOfTrades.setText(trades)
            allowed.btnSave.performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // The three refused saves left the stored trade count of 1 in place.
        assertEquals(1, saved().symbolTrades["EURUSD"])

        allowed.etLotSize.setText("0.5")
        allowed.etNumberOfTrades.setText("3")
        allowed.btnSave.performClick()
        assertEquals("✓ Saved EURUSD", ShadowToast.getTextOfLatestToast())
        assertEquals(0.5, saved().symbolLotSizes["EURUSD"]!!, 1e-9)
        assertEquals(3, saved().symbolTrades["EURUSD"])

        // Removing the symbol from the allowed tab also clears it from the stored selection.
        allowedRow().btnRemove.performClick()
        assertEquals("Removed EURUSD", ShadowToast.getTextOfLatestToast())
        assertTrue(saved().selectedSymbols.isEmpty())
    }

    @Test
    fun recreatedScreenFillsTheRestoredTabs() {
        allRow()
        // recreate() gives a new activity instance, and the test waits again for its three pairs
        // before checking that the restored All Pairs tab is filled.
        a = controller.recreate().get()
        assertTrue(idleUntil { a.pairs.size == 3 })
        assertEquals("EURUSD", allRow().tvSymbolName.text.toString())
    }

    @Test
    fun tradeAllAsksFirstAndSavesOnlyOnYes() {
        val switch = a.findViewById<SwitchMaterial>(R.id.switchTradeAllSymbols)
        switch.isChecked = true
        // Cancelling the confirmation turns the switch back off and stores nothing.
        pressDialog(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(switch.isChecked)
        assertFalse(saved().useAllSymbols)

        switch.isChecked = true
        // Only the positive button keeps the switch on and saves useAllSymbols.
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(switch.isChecked)
        assertTrue(saved().useAllSymbols)
    }
}
