/*
 * Shows the trading symbols available to the user's credentials in two tabs, one for all pairs and
 * one for allowed pairs, and stores which pairs are selected along with their lot size and trade
 * count. onCreate finds the views and reads the credentials, builds both fragments, then starts
 * loadSymbols. loadSymbols fetches the symbol list, merges the saved SymbolPreferences into the
 * shared pairs map, and refreshes both fragments. getAllowedPairs and getAllPairs return sorted
 * views of that map, and saveAllPairsToManager writes the selected entries back. A separate switch
 * stores the trade-all flag, asking for confirmation before turning it on.
 */
package com.velmeza.eanexus

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velmeza.eanexus.api.ApiHelper
import com.velmeza.eanexus.api.ApiResponse
import com.velmeza.eanexus.api.ApiService
import com.velmeza.eanexus.fragments.AllPairsFragment
import com.velmeza.eanexus.fragments.AllowedPairsFragment
import com.velmeza.eanexus.models.SymbolPreferences
import com.velmeza.eanexus.models.SymbolsResponse
import com.velmeza.eanexus.utils.LicenseValidator
import com.velmeza.eanexus.utils.SymbolsManager
import com.velmeza.eanexus.utils.ThemeHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PairsActivity : AppCompatActivity() {

    private val TAG = "PairsActivity"

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2
    private lateinit var switchTradeAllSymbols: SwitchMaterial

    private lateinit var symbolsManager: SymbolsManager
    private lateinit var licenseValidator: LicenseValidator
    private lateinit var apiHelper: ApiHelper
    private lateinit var apiService: ApiService

    /**
     * Shared state for both tabs, keyed by symbol name so each symbol appears once; loadSymbols
     * rebuilds it and saveAllPairsToManager persists it.
     */
    val pairs = mutableMapOf<String, TradingPair>()

    private var productId: Int = 0
    private var apiCode: String? = null
    private var licenseKey: String? = null

    /**
     * Assigned in setupTabs and used here only to call loadPairs after the pairs map changes.
     */
    var allowedPairsFragment: AllowedPairsFragment? = null
    var allPairsFragment: AllPairsFragment? = null

    /**
     * Runs on the main thread and is cancelled in onDestroy, so a load still in progress stops
     * when the activity is destroyed.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.activity_pairs)

        // The order matters: initializeComponents fills the lateinit fields that the later steps
        // use, and setupTabs must assign the fragment fields before loadSymbols refreshes them.
        setupWindowInsets()
        initializeComponents()
        applyTheme()
        setupBackButton()
        setupTradeAllSwitch()
        setupTabs()
        loadSymbols()
    }

    private fun setupWindowInsets() {
        val pairsRoot = findViewById<View>(R.id.pairsRoot)
        // Pads the root by the top and bottom system bar insets only, leaving the sides at zero,
        // and returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(pairsRoot) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(0, systemBars.top, 0, systemBars.bottom)
            insets
        }
    }

    private fun initializeComponents() {
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        switchTradeAllSymbols = findViewById(R.id.switchTradeAllSymbols)

        symbolsManager = SymbolsManager(this)
        licenseValidator = LicenseValidator(this)
        apiHelper = ApiHelper(this)
        apiService = ApiService.create(this)

        // 0 means no product id was passed, and it is rejected as a credential in
        // loadSymbols.
        productId = intent.getIntExtra("PRODUCT_ID", 0)
        // An intent extra takes precedence over the stored value, and both can still be null,
        // which loadSymbols handles.
        apiCode = intent.getStringExtra("API_CODE") ?: licenseValidator.getApiCode()
        licenseKey = intent.getStringExtra("LICENSE_KEY") ?: licenseValidator.getLicenseKey()

        Log.d(TAG, "Initialized - Product: $productId, API: $apiCode")
    }

    private fun applyTheme() {
        val root = findViewById<View>(R.id.pairsRoot)
        ThemeHelper.applyThemeToActivity(this, root)
        val topBar = findViewById<View>(R.id.topBar)
        ThemeHelper.applyThemeToBottomNav(this, topBar)
    }

    private fun setupBackButton() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }

    private fun setupTradeAllSwitch() {
        val prefs = symbolsManager.getSymbolPreferences()
        // The switch is set before its listener is attached, so restoring the saved state does not
        // open the confirmation dialog.
        switchTradeAllSymbols.isChecked = prefs.useAllSymbols

        switchTradeAllSymbols.setOnCheckedChangeListener { _, isChecked ->
            handleTradeAllSymbolsToggle(isChecked)
        }
    }

    private fun handleTradeAllSymbolsToggle(isChecked: Boolean) {
        // Turning the switch on saves nothing until Yes is chosen in a dialog that cannot be
        // dismissed any other way. Turning it off saves at once.
        if (isChecked) {
            AlertDialog.Builder(this)
                .setTitle("Trade All Symbols?")
                .setMessage("⚠️ WARNING:\n\nThis will trade ALL incoming signals regardless of your symbol selection.\n\nAre you sure?")
                .setPositiveButton("Yes, Trade All") { _, _ ->
                    saveTradeAllSymbolsSetting(true)
                    Toast.makeText(this, "⚠️ Now trading ALL symbols", Toast.LENGTH_LONG).show()
                }
                .setNegativeButton("Cancel") { _, _ ->
                    switchTradeAllSymbols.setOnCheckedChangeListener(null)
                    switchTradeAllSymbols.isChecked = false
                    switchTradeAllSymbols.setOnCheckedChangeListener { _, checked ->
                        handleTradeAllSymbolsToggle(checked)
                    }
                }
                .setCancelable(false)
                .show()
        } else {
            saveTradeAllSymbolsSetting(false)
            Toast.makeText(this, "✓ Trading only selected symbols", Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveTradeAllSymbolsSetting(value: Boolean) {
        try {
            val currentPrefs = symbolsManager.getSymbolPreferences()

            // Only the flag changes here; the selection, default lot size, per-symbol lots and
            // per-symbol trades are copied unchanged.
            val updatedPrefs = SymbolPreferences(
                useAllSymbols = value,
                selectedSymbols = currentPrefs.selectedSymbols,
                defaultLotSize = currentPrefs.defaultLotSize,
                symbolLotSizes = currentPrefs.symbolLotSizes,
                symbolTrades = currentPrefs.symbolTrades
            )

            symbolsManager.saveSymbolPreferences(updatedPrefs)
            Log.d(TAG, "Saved useAllSymbols: $value")

        } catch (e: Exception) {
            Log.e(TAG, "Error saving setting: ${e.message}", e)
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupTabs() {
        // After a recreation the pager restores the earlier fragments and never calls
        // createFragment, so the fields take those restored instances.
        allowedPairsFragment = supportFragmentManager.fragments
            .filterIsInstance<AllowedPairsFragment>().firstOrNull() ?: AllowedPairsFragment()
        allPairsFragment = supportFragmentManager.fragments
            .filterIsInstance<AllPairsFragment>().firstOrNull() ?: AllPairsFragment()

        viewPager.adapter = object : FragmentStateAdapter(this) {
            // Two fixed pages, matching the positions handled in createFragment and in the tab
            // titles below.
            override fun getItemCount(): Int = 2

            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    // These fields were assigned just above, before the adapter was set.
                    0 -> allowedPairsFragment!!
                    1 -> allPairsFragment!!
                    else -> throw IllegalStateException("Invalid position: $position")
                }
            }
        }

        // The titles follow the same position order as createFragment: 0 for allowed pairs, 1 for
        // all pairs.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> "Allowed Pairs"
                1 -> "All Pairs"
                else -> ""
            }
        }.attach()
    }

    private fun loadSymbols() {
        coroutineScope.launch {
            try {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@PairsActivity, "Loading symbols...", Toast.LENGTH_SHORT).show()
                }

                val preferences = symbolsManager.getSymbolPreferences()
                val savedLotSizes = preferences.symbolLotSizes
                val savedTrades = preferences.symbolTrades
                val savedSelectedSymbols = preferences.selectedSymbols

                // Credentials are tried in a fixed order: API code, then license key, then a
                // positive product id. An empty string counts as absent, so an empty API code with
                // a license key set uses the license key.
                val response = when {
                    !apiCode.isNullOrEmpty() -> apiHelper.getSymbolsByApiCode(apiCode!!)
                    !licenseKey.isNullOrEmpty() -> apiHelper.getSymbolsByLicense(licenseKey!!)
                    productId > 0 -> apiHelper.getSymbolsByProductId(productId)
                    else -> {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@PairsActivity, "No valid credentials", Toast.LENGTH_LONG).show()
                            finish()
                        }
                        // Ends the coroutine after finish so no request is made.
                        return@launch
                    }
                }

                if (response is ApiResponse.Success) {
                    // If the data is not a SymbolsResponse, the cast throws, and the catch below
                    // shows the error and closes the activity.
                    val symbolsResponse = response.data as SymbolsResponse
                    val symbolsList = symbolsResponse.symbols

                    Log.d(TAG, "Loaded ${symbolsList.size} symbols")

                    // Cleared first so symbols the server no longer returns do not stay in the
                    // map.
                    pairs.clear()

                    // Saved values take precedence over server defaults. For example, EURUSD with
                    // server lotSize 0.01, a saved lot of 0.05 and no saved trade count becomes
                    // lot 0.05 with 1 trade. A pair is selected only if its name is in the saved
                    // selection.
                    symbolsList.forEach { symbol ->
                        val trades = savedTrades[symbol.name] ?: 1
                        val lotSize = savedLotSizes[symbol.name] ?: symbol.lotSize
                        val isSelected = savedSelectedSymbols.contains(symbol.name)

                        pairs[symbol.name] = TradingPair(
                            symbol = symbol.name,
                            numberOfTrades = trades,
                            lotSize = lotSize,
                            isSelected = isSelected
                        )
                    }

                    // Both tabs reload from the rebuilt map.
                    withContext(Dispatchers.Main) {
                        allowedPairsFragment?.loadPairs()
                        allPairsFragment?.loadPairs()

                        Toast.makeText(this@PairsActivity, "Loaded ${symbolsList.size} symbols", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    // A response that is neither Success nor Error is reported as "Unknown error".
                    // Every failure path closes the activity.
                    val errorMsg = if (response is ApiResponse.Error) response.message else "Unknown error"
                    withContext(Dispatchers.Main) {
                        Toast.makeText(this@PairsActivity, "Failed: $errorMsg", Toast.LENGTH_LONG).show()
                        finish()
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "Error loading symbols: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@PairsActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    fun saveAllPairsToManager() {
        try {
            // Only selected pairs are persisted, so an unselected pair loses its custom lot size
            // and trade count. On the next load it falls back to the server lot size and 1 trade.
            val selectedPairs = pairs.filter { it.value.isSelected }

            val selectedSymbols = selectedPairs.keys.toSet()
            val lotSizes = selectedPairs.mapValues { it.value.lotSize }
            val trades = selectedPairs.mapValues { it.value.numberOfTrades }

            // The trade-all flag is read from the switch's current state. defaultLotSize is
            // written as 0.0, whereas saveTradeAllSymbolsSetting keeps the stored value.
            val updatedPrefs = SymbolPreferences(
                useAllSymbols = switchTradeAllSymbols.isChecked,
                selectedSymbols = selectedSymbols,
                defaultLotSize = 0.0,
                symbolLotSizes = lotSizes,
                symbolTrades = trades
            )

            symbolsManager.saveSymbolPreferences(updatedPrefs)

            Log.d(TAG, "Saved: ${selectedSymbols.size} symbols, useAll=${switchTradeAllSymbols.isChecked}")

            // Refreshes both tabs so the allowed list matches the new selection.
            allowedPairsFragment?.loadPairs()
            allPairsFragment?.loadPairs()

        } catch (e: Exception) {
            Log.e(TAG, "Error saving: ${e.message}", e)
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sorted by symbol name as plain string order, so the list is stable across map rebuilds.
     */
    fun getAllowedPairs(): List<TradingPair> {
        return pairs.values.filter { it.isSelected }.sortedBy { it.symbol }
    }

    fun getAllPairs(): List<TradingPair> {
        return pairs.values.sortedBy { it.symbol }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops a pending loadSymbols, so it shows no toasts and calls no
        // finish after destruction.
        coroutineScope.cancel()
    }
}
