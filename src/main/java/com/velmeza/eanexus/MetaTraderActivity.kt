/*
 * Lets the user choose a platform code ("MT4" or "MT5") and, for MT5, a broker and server from a
 * fixed table, type a login and password, and then either save the connection or run a live login
 * test in an embedded WebView. The spinner listeners write the shared fields selectedPlatform and
 * selectedServerUrl. While loadSavedCredentials restores a saved connection through a chain of
 * posts, the isLoadingCredentials flag keeps those listeners quiet. Saving writes the values to
 * CredentialsManager and to two SharedPreferences files, then wipes WebView session data. A test
 * builds TradingCredentials, gives the WebView to WebViewTrader, and waits for onLoginSuccess,
 * onLoginFailure or an 80-second timeout. testingConnection makes sure only the first outcome is
 * acted on, and every delayed step of a test carries TEST_TOKEN so the next test can cancel it.
 */
package com.velmeza.eanexus

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.os.HandlerCompat
import com.google.android.material.card.MaterialCardView
import com.velmeza.eanexus.utils.CredentialsManager
import com.velmeza.eanexus.utils.ThemeHelper
import com.velmeza.eanexus.utils.TradingCredentials
import com.velmeza.eanexus.utils.WebViewTrader
import com.velmeza.eanexus.utils.WebViewTraderCallback

/**
 * Acts as the WebViewTraderCallback for the trader it creates, so login results come back into
 * this activity. The trade callbacks are only logged.
 */
class MetaTraderActivity : AppCompatActivity(), WebViewTraderCallback {

    /**
     * Assigned in onCreate before any click listener can fire. saveConnection is its only user
     * here.
     */
    private lateinit var credentialsManager: CredentialsManager
    /**
     * Starts as "MT5" to match spinner index 1. validateInputs and the broker and server listeners
     * branch on it. saveConnection and testConnection read the platform spinner's selected item
     * instead.
     */
    private var selectedPlatform = "MT5"
    /**
     * An empty string means no MT5 server is chosen, and validateInputs rejects that. For MT4 it
     * is always MT4_MOBILE_URL. The value saved or tested is whatever this holds at click time,
     * not a fresh lookup.
     */
    private var selectedServerUrl = ""
    private var testingConnection = false
    private var isPasswordVisible = false
    /**
     * Set true only in loadSavedCredentials. It is cleared at once for MT4 or when the saved
     * broker or server is missing, or 200 ms after a full MT5 restore.
     */
    private var isLoadingCredentials = false  // Flag to prevent spinner callbacks during credential loading
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread. All of a test's
     * delayed work goes through this handler, and onDestroy removes all of it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Taken from the layout in setupTestWebView and set to null in onDestroy. Every use goes
     * through ?. so late callbacks do nothing once it is null.
     */
    private var testWebView: WebView? = null
    /**
     * Holds only the trader of the current test. A new one replaces it on each test, and
     * cleanupTestWebView drops it.
     */
    private var webViewTrader: WebViewTrader? = null

    // Connection test timeout in milliseconds
    private val TEST_TIMEOUT_MS = 80000L
    // Token of a test's delayed work (timeout, hide, cleanup). A new test removes what the last
    // one left, so an old timeout can't end it.
    private val TEST_TOKEN = Any()

    /**
     * The list order fixes the spinner indices: 0 is "MT4" and 1 is "MT5". The default
     * setSelection(1) and the indexOf in loadSavedCredentials depend on this order.
     */
    private val platforms = listOf("MT4", "MT5")

    // MOBILE URL for MT4 (URL/File)
    private val MT4_MOBILE_URL = "https://trade.mql5.com/trade"

    /**
     * The server spinner shows name, and saveConnection stores it as "server". url becomes
     * selectedServerUrl when that server is picked.
     */
    private data class ServerInfo(val name: String, val url: String, val platformType: String)

    // MT5 broker-server structure
    private val brokerServers = mapOf(
        "MetaQuotes" to listOf(
            ServerInfo("MetaQuotes-Demo", "https://trade.metatrader5.com", "MT5"),
        ),
        "Deriv" to listOf(
            ServerInfo("Deriv-Demo", "https://mt5-demo-web.deriv.com", "MT5"),
            ServerInfo("DerivSVG-Server", "https://mt5-real01-web-svg.deriv.com", "MT5"),
            ServerInfo("DerivSVG-Server-02", "https://mt5-real02-web-svg.deriv.com", "MT5"),
            ServerInfo("DerivSVG-Server-03", "https://mt5-real03-web-svg.deriv.com", "MT5"),
            ServerInfo("DerivBVI-Server", "https://mt5-real01-web-bvi.deriv.com", "MT5"),
            ServerInfo("DerivBVI-Server-02", "https://mt5-real02-web-bvi.deriv.com", "MT5"),
            ServerInfo("DerivBVI-Server-03", "https://mt5-real03-web-bvi.deriv.com", "MT5"),
            ServerInfo("DerivVU-Server", "https://mt5-real01-web-vu.deriv.com", "MT5"),
            ServerInfo("DerivVU-Server-02", "https://mt5-real02-web-vu.deriv.com", "MT5"),
            ServerInfo("DerivVU-Server-03", "https://mt5-real03-web-vu.deriv.com", "MT5")
        ),
        "XMGlobal" to listOf(
            ServerInfo("XMGlobal-MT5", "https://mt5-1.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 2", "https://mt5-2.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 4", "https://mt5-4.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 5", "https://mt5-5.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 6", "https://mt5-6.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 7", "https://mt5-7.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 8", "https://mt5-8.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 9", "https://mt5-9.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 10", "https://mt5-10.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 11", "https://mt5-11.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 12", "https://mt5-12.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 13", "https://mt5-13.xm-bz.com", "MT5"),
        ),
        "Exness" to listOf(
            ServerInfo("Exness-MT5Real", "https://mt5real.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real2", "https://mt5real2.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real3", "https://mt5real3.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real4", "https://mt5real4.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real5", "https://mt5real5.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real6", "https://mt5real6.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real7", "https://mt5real7.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real8", "https://mt5real8.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real9", "https://mt5trial9.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real10", "https://mt5real10.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real11", "https://mt5real11.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real12", "https://mt5real12.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real13", "https://mt5real13.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real14", "https://mt5real14.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real15", "https://mt5real15.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real17", "https://mt5real17.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real18", "https://mt5real18.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real19", "https://mt5real19.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real20", "https://mt5real20.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real21", "https://mt5real21.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real22", "https://mt5real22.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real23", "https://mt5real23.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real24", "https://mt5real24.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial", "https://mt5trial.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial2", "https://mt5trial2.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial3", "https://mt5trial3.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial4", "https://mt5trial4.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial5", "https://mt5trial5.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial6", "https://mt5trial6.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial7", "https://mt5trial7.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial8", "https://mt5trial8.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial9", "https://mt5trial9.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial10", "https://mt5trial10.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial11", "https://mt5trial11.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial12", "https://mt5trial12.exwebterm.com", "MT5"),
        ),
        "JustMarkets" to listOf(
            ServerInfo("JustMarkets-Demo", "https://demo.justmarkets.com", "MT5"),
            ServerInfo("JustMarkets-Live", "https://live.justmarkets.com", "MT5")
        ),
        "AccuMarkets" to listOf(
            ServerInfo("AccuMarkets-Live", "https://webterminal.accumarkets.co.za", "MT5")
        ),
        "ScopeMarkets" to listOf(
            ServerInfo("ScopeMarkets-Live", "https://webterminal.scopemarkets.co.za", "MT5")
        ),
        "RocketX" to listOf(
            ServerInfo("RocketX-Live", "https://tinyurl.com/3afehm7a", "MT5")
        ),
        "JP Markets" to listOf(
            ServerInfo("JPMarkets-Live", "https://web.jpmarkets.co.za", "MT5")
        ),
        "IC Markets" to listOf(
            ServerInfo("ICMarkets-Live01", "https://webtrader.icmarkets.com", "MT5"),
            ServerInfo("ICMarkets-Live02", "https://webtrader2.icmarkets.com", "MT5"),
            ServerInfo("ICMarkets-Demo", "https://demo-webtrader.icmarkets.com", "MT5")
        ),
        "FXTM" to listOf(
            ServerInfo("FXTM-ECN", "https://webtrader.forextime.com", "MT5"),
            ServerInfo("FXTM-Standard", "https://webtrader-standard.forextime.com", "MT5"),
            ServerInfo("FXTM-Demo", "https://demo-webtrader.forextime.com", "MT5")
        ),
        "Pepperstone" to listOf(
            ServerInfo("Pepperstone-Live", "https://webtrader.pepperstone.com", "MT5"),
            ServerInfo("Pepperstone-Live02", "https://webtrader2.pepperstone.com", "MT5"),
            ServerInfo("Pepperstone-Demo", "https://demo-webtrader.pepperstone.com", "MT5")
        ),
        "Admiral Markets" to listOf(
            ServerInfo("AdmiralMarkets-Live", "https://webtrader.admiralmarkets.com", "MT5"),
            ServerInfo("AdmiralMarkets-Demo", "https://demo-webtrader.admiralmarkets.com", "MT5")
        ),
        "IG Markets" to listOf(
            ServerInfo("IG-Live", "https://webtrader.ig.com", "MT5"),
            ServerInfo("IG-Demo", "https://demo-webtrader.ig.com", "MT5")
        ),
        "FBS" to listOf(
            ServerInfo("FBS-Real", "https://webtrader.fbs.com", "MT5"),
            ServerInfo("FBS-Demo", "https://demo-webtrader.fbs.com", "MT5")
        ),

        "RazorMarkets" to listOf(
            ServerInfo("RazorMarkets-Live", "https://webtrader.razormarkets.co.za/terminal?", "MT5")
        )
    )


    // RazorMarkets is moved to the front of the broker list
    private fun getOrderedBrokers(): List<String> {
        // mapOf keeps insertion order, so this list follows the order of the table above.
        val brokers = brokerServers.keys.toList()
        // Puts the one hard-coded key first only if the table has it, so the result never holds a
        // key the map lacks. Example: keys [A, B, R], where R is that key, give [R, A, B].
        return if (brokers.contains("RazorMarkets")) {
            listOf("RazorMarkets") + brokers.filter { it != "RazorMarkets" }
        } else {
            // Without that key the table order is used unchanged.
            brokers
        }
    }


    /**
     * The order matters. The spinners get their adapters and listeners before
     * loadSavedCredentials, the WebView is set up before any test button click, and
     * credentialsManager exists before save can run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_metatrader)

        credentialsManager = CredentialsManager(this)

        applyTheme()
        setupBackButton()
        setupBottomNavigation()
        setupPlatformSpinner()
        setupBrokerSpinner()
        setupPasswordToggle()
        setupSaveButton()
        setupTestButton()
        setupTestWebView()
        // Runs last and sets isLoadingCredentials at once. A spinner reports its first selection
        // only after layout, so the first platform, broker and server callbacks arrive while the
        // flag is already set whenever a complete saved connection exists.
        loadSavedCredentials()
    }

    /**
     * Gets colours from ThemeHelper by key. The top-bar icons and title and the bottom nav are
     * forced white, and the input cards are forced white whatever the theme. Calls without ?.
     * expect the view to exist in activity_metatrader.
     */
    private fun applyTheme() {
        ThemeHelper.applyThemeToActivity(this, findViewById(R.id.metatraderRoot))

        findViewById<View>(R.id.topBar).setBackgroundColor(
            ThemeHelper.getThemeColor(this, "card_background")
        )

        // The colour filter is cleared first because a drawable colour filter takes precedence
        // over a tint list. Left in place, it would hide the white tint.
        findViewById<ImageView>(R.id.btnBack).apply {
            clearColorFilter()
            imageTintList = ColorStateList.valueOf(Color.WHITE)
        }
        findViewById<ImageView>(R.id.btnClose).apply {
            clearColorFilter()
            imageTintList = ColorStateList.valueOf(Color.WHITE)
        }
        findViewById<TextView>(R.id.tvTopBarTitle).setTextColor(Color.WHITE)

        findViewById<CardView>(R.id.platformLogoCard).setCardBackgroundColor(
            ThemeHelper.getThemeColor(this, "card_background")
        )

        findViewById<TextView>(R.id.tvPlatformName).setTextColor(
            ThemeHelper.getThemeColor(this, "text_primary")
        )

        findViewById<TextView>(R.id.tvPlatformLabel)?.setTextColor(
            ThemeHelper.getThemeColor(this, "text_secondary")
        )
        findViewById<TextView>(R.id.tvBrokerLabel)?.setTextColor(
            ThemeHelper.getThemeColor(this, "text_secondary")
        )
        findViewById<TextView>(R.id.tvServerLabel)?.setTextColor(
            ThemeHelper.getThemeColor(this, "text_secondary")
        )
        findViewById<TextView>(R.id.tvServerNameLabel)?.setTextColor(
            ThemeHelper.getThemeColor(this, "text_secondary")
        )
        findViewById<TextView>(R.id.tvLoginLabel)?.setTextColor(
            ThemeHelper.getThemeColor(this, "text_secondary")
        )
        findViewById<TextView>(R.id.tvPasswordLabel)?.setTextColor(
            ThemeHelper.getThemeColor(this, "text_secondary")
        )

        findViewById<CardView>(R.id.platformCard)?.setCardBackgroundColor(Color.WHITE)
        findViewById<CardView>(R.id.brokerCard)?.setCardBackgroundColor(Color.WHITE)
        findViewById<CardView>(R.id.serverCard)?.setCardBackgroundColor(Color.WHITE)
        findViewById<CardView>(R.id.serverNameCard)?.setCardBackgroundColor(Color.WHITE)
        findViewById<CardView>(R.id.loginCard)?.setCardBackgroundColor(Color.WHITE)
        findViewById<CardView>(R.id.passwordCard)?.setCardBackgroundColor(Color.WHITE)

        findViewById<ImageView>(R.id.btnTogglePassword)?.setColorFilter(
            ThemeHelper.getThemeColor(this, "primary")
        )

        // The save button gets the theme's button styling. The test button below is drawn as an
        // outline: a transparent fill with a primary stroke, text and icon.
        ThemeHelper.applyThemeToButton(this, findViewById<CardView>(R.id.btnSaveConnection))

        findViewById<MaterialCardView>(R.id.btnTestConnection).apply {
            setCardBackgroundColor(Color.TRANSPARENT)
            strokeColor = ThemeHelper.getThemeColor(this@MetaTraderActivity, "primary")
        }

        findViewById<TextView>(R.id.tvTestButtonText)?.setTextColor(
            ThemeHelper.getThemeColor(this, "primary")
        )
        findViewById<ImageView>(R.id.ivTestButtonIcon)?.setColorFilter(
            ThemeHelper.getThemeColor(this, "primary")
        )

        findViewById<LinearLayout>(R.id.bottomNavigation).setBackgroundColor(
            ThemeHelper.getThemeColor(this, "card_background")
        )

        // All three nav items get the same white look, including the current one.
        applyThemeToNavItem(R.id.navHome)
        applyThemeToNavItem(R.id.navMetaTrader)
        applyThemeToNavItem(R.id.navSettings)
    }

    /**
     * Expects the icon at child 0 and the label at child 1. The as? casts skip a child of another
     * type, and a missing item returns early.
     */
    private fun applyThemeToNavItem(navItemId: Int) {
        val navItem = findViewById<LinearLayout>(navItemId) ?: return
        val icon = navItem.getChildAt(0) as? ImageView
        val text = navItem.getChildAt(1) as? TextView

        icon?.setColorFilter(Color.WHITE)
        text?.setTextColor(Color.WHITE)
    }

    /**
     * Back and close both just finish the activity. No state is saved here.
     */
    private fun setupBackButton() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            finish()
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task, ending the
     * activities above it, instead of stacking a new copy. This activity then finishes. A failed
     * start, such as an unresolved activity, shows a toast.
     */
    private fun setupBottomNavigation() {
        findViewById<LinearLayout>(R.id.navHome)?.setOnClickListener {
            try {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                finish()
            } catch (e: Exception) {
                Toast.makeText(this, "Cannot navigate to Home", Toast.LENGTH_SHORT).show()
            }
        }

        // The current screen's item only reports that it is already selected.
        findViewById<LinearLayout>(R.id.navMetaTrader)?.setOnClickListener {
            Toast.makeText(this, "Already on MetaTrader", Toast.LENGTH_SHORT).show()
        }

        // Opens ProfileActivity on top without finishing, so Back returns here with the form
        // intact.
        findViewById<LinearLayout>(R.id.navSettings)?.setOnClickListener {
            try {
                startActivity(Intent(this, ProfileActivity::class.java))
            } catch (e: Exception) {
                Toast.makeText(this, "Settings not available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The adapter is built from the platforms list, so a listener position maps straight to
     * platforms[position].
     */
    private fun setupPlatformSpinner() {
        val platformSpinner = findViewById<Spinner>(R.id.spinnerPlatform)

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, platforms)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        platformSpinner.adapter = adapter

        // MT5 is the default (index 1)
        platformSpinner.setSelection(1)
        // Keeps the field in step with the default spinner index before any callback arrives.
        selectedPlatform = "MT5"

        // Each platform change goes through togglePlatformUI, which for MT5 also rebuilds the
        // broker list. The broker and server listeners then set selectedServerUrl.
        platformSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Ignore callbacks during credential loading
                if (isLoadingCredentials) {
                    return
                }

                selectedPlatform = platforms[position]
                Log.d("MetaTraderActivity", "Platform selected: $selectedPlatform")

                togglePlatformUI(selectedPlatform)
            }

            // Falls back to "MT5" but leaves the layout and URL unchanged.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                selectedPlatform = "MT5"
            }
        }
    }

    /**
     * Swaps which server input is visible: MT4 shows the free-text server name and hides the
     * broker and server spinners, and MT5 does the reverse. It never changes the platform
     * spinner's selection.
     */
    private fun togglePlatformUI(platform: String) {
        val brokerLabel = findViewById<TextView>(R.id.tvBrokerLabel)
        val brokerCard = findViewById<CardView>(R.id.brokerCard)
        val serverLabel = findViewById<TextView>(R.id.tvServerLabel)
        val serverCard = findViewById<CardView>(R.id.serverCard)
        val serverNameLabel = findViewById<TextView>(R.id.tvServerNameLabel)
        val serverNameCard = findViewById<CardView>(R.id.serverNameCard)
        val platformLogo = findViewById<ImageView>(R.id.ivPlatformLogo)
        val platformName = findViewById<TextView>(R.id.tvPlatformName)

        if (platform == "MT4") {
            platformLogo.setImageResource(R.drawable.ic_mt4_logo)
            platformLogo.clearColorFilter()
            platformName.text = "MetaTrader 4"
            platformName.setTextColor(ThemeHelper.getThemeColor(this, "text_primary"))

            // The broker and server spinners are only hidden. Their selection stays and is used
            // again on a switch back to MT5.
            brokerLabel.visibility = View.GONE
            brokerCard.visibility = View.GONE
            serverLabel.visibility = View.GONE
            serverCard.visibility = View.GONE
            serverNameLabel.visibility = View.VISIBLE
            serverNameCard.visibility = View.VISIBLE

            // MT4 always uses the mobile URL
            selectedServerUrl = MT4_MOBILE_URL
            Log.d("MetaTraderActivity", "Switched to MT4 mode - broker hidden, manual server input")
            Log.d("MetaTraderActivity", "MT4 URL: $MT4_MOBILE_URL")
        } else {
            // The MT5 branch sets no URL directly. After the broker list is rebuilt, the broker
            // listener sets selectedServerUrl when the spinner reports its selection.
            platformLogo.setImageResource(R.drawable.ic_mt5_logo)
            platformLogo.clearColorFilter()
            platformName.text = "MetaTrader 5"
            platformName.setTextColor(ThemeHelper.getThemeColor(this, "text_primary"))

            brokerLabel.visibility = View.VISIBLE
            brokerCard.visibility = View.VISIBLE
            serverLabel.visibility = View.VISIBLE
            serverCard.visibility = View.VISIBLE
            serverNameLabel.visibility = View.GONE
            serverNameCard.visibility = View.GONE

            // Update broker list for MT5
            updateBrokerSpinnerForPlatform()
            Log.d("MetaTraderActivity", "Switched to MT5 mode - dropdown selection")
        }
    }

    // Rebuild the broker spinner (MT5 only), keeping the current broker if possible
    private fun updateBrokerSpinnerForPlatform() {
        // Reuses getOrderedBrokers so the indices match the ones loadSavedCredentials computes.
        val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
        // Read before the adapter is replaced, because a new adapter resets the spinner's
        // selection.
        val currentBroker = brokerSpinner.selectedItem?.toString()

        val allBrokers = getOrderedBrokers()

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, allBrokers)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // A new adapter makes the spinner report its selection again. The broker listener then
        // refills the server list and, unless credentials are loading, resets the URL to that
        // broker's first server.
        brokerSpinner.adapter = adapter

        // Example: if the previous broker was at index 3 and is still in the list, index 3 is
        // kept. With no previous selection or an unknown name, the first entry is picked.
        val newIndex = if (currentBroker != null && allBrokers.contains(currentBroker)) {
            allBrokers.indexOf(currentBroker)
        } else {
            0 // Select first broker (RazorMarkets)
        }

        brokerSpinner.setSelection(newIndex)
        Log.d("MetaTraderActivity", "Updated broker list for MT5: ${allBrokers.size} brokers available")
    }

    /**
     * Only installs the broker adapter and both listeners. The server adapter is created inside
     * the broker listener each time the broker changes.
     */
    private fun setupBrokerSpinner() {
        val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
        val serverSpinner = findViewById<Spinner>(R.id.spinnerServer)

        // Start with RazorMarkets first (and prioritized)
        val allBrokers = getOrderedBrokers()

        val brokerAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, allBrokers)
        brokerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        brokerSpinner.adapter = brokerAdapter

        brokerSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The broker name is the displayed text, which is also the key into brokerServers.
                // A null parent or item stops here.
                val broker = parent?.getItemAtPosition(position)?.toString() ?: return

                // Only reached if a broker selection is reported while the platform is MT4. The
                // URL stays the fixed MT4 value whatever broker is reported.
                if (selectedPlatform == "MT4") {
                    // MT4: Broker selection is hidden, use mobile URL
                    selectedServerUrl = MT4_MOBILE_URL
                    Log.d("MetaTraderActivity", "MT4 Broker hidden (internal change): $broker")
                    Log.d("MetaTraderActivity", "MT4 URL: $selectedServerUrl (mobile)")
                } else {
                    // MT5: Normal broker-server selection
                    val servers = brokerServers[broker] ?: emptyList()
                    // The names keep the same order as servers, so server spinner position i is
                    // servers[i].
                    val serverNames = servers.map { it.name }

                    // A fresh adapter on every broker change drops the old server selection. The
                    // server listener then reports the new list's first entry.
                    val serverAdapter = ArrayAdapter(this@MetaTraderActivity, android.R.layout.simple_spinner_item, serverNames)
                    serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    serverSpinner.adapter = serverAdapter

                    // Default to the first server's URL, unless saved credentials are being restored
                    if (servers.isNotEmpty() && !isLoadingCredentials) {
                        selectedServerUrl = servers[0].url
                        Log.d("MetaTraderActivity", "MT5 Broker changed to $broker, URL: $selectedServerUrl")
                    } else if (isLoadingCredentials) {
                        Log.d("MetaTraderActivity", "Loading credentials - broker callback skipping URL update")
                    }
                }
            }

            // Clearing the URL makes validateInputs block MT5 until a broker is chosen again. The
            // MT4 URL is left as it is.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                if (selectedPlatform != "MT4") {
                    selectedServerUrl = ""
                }
            }
        }

        // Sets the URL from the chosen server's name. The broker comes from the broker spinner's
        // current item, not from a stored variable.
        serverSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Ignore all server spinner changes during credential loading
                if (isLoadingCredentials) {
                    Log.d("MetaTraderActivity", "Server spinner changed during loading - ignoring")
                    return
                }

                if (selectedPlatform == "MT5") {
                    // Each step returns early on null, so a missing broker or item leaves the URL
                    // unchanged.
                    val broker = brokerSpinner.selectedItem?.toString() ?: return
                    val servers = brokerServers[broker] ?: emptyList()
                    val selectedServerName = parent?.getItemAtPosition(position) as? String ?: return

                    // Matches by name, not by position. With duplicate names the first one wins,
                    // and a name that is not found leaves the previous URL in place.
                    val selectedServer = servers.find { it.name == selectedServerName }

                    if (selectedServer != null) {
                        selectedServerUrl = selectedServer.url
                        Log.d("MetaTraderActivity", "Server selected: ${selectedServer.name} - URL: $selectedServerUrl")
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }
    }

    /**
     * Flips between visible and masked text by changing inputType. The icon tint shows the state:
     * primary when shown, text_secondary when hidden.
     */
    private fun setupPasswordToggle() {
        val passwordInput = findViewById<EditText>(R.id.etPassword)
        val toggleButton = findViewById<ImageView>(R.id.btnTogglePassword)

        toggleButton.setOnClickListener {
            isPasswordVisible = !isPasswordVisible

            if (isPasswordVisible) {
                // TYPE_CLASS_TEXT must be combined with the variation, or the variation flag has
                // no effect.
                passwordInput.inputType = android.text.InputType.TYPE_CLASS_TEXT or
                        android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                toggleButton.setColorFilter(ThemeHelper.getThemeColor(this, "primary"))
            } else {
                passwordInput.inputType = android.text.InputType.TYPE_CLASS_TEXT or
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                toggleButton.setColorFilter(ThemeHelper.getThemeColor(this, "text_secondary"))
            }

            // Changing inputType moves the cursor to the start. This puts it back at the end of
            // the text.
            passwordInput.setSelection(passwordInput.text.length)
        }
    }

    private fun setupSaveButton() {
        findViewById<CardView>(R.id.btnSaveConnection).setOnClickListener {
            // validateInputs must run first. For MT4 it also sets selectedServerUrl, which
            // saveConnection then reads.
            if (validateInputs()) {
                saveConnection()
                // The press animation plays only when validation passes, so a rejected click gives
                // only the toast.
                animateButtonClick(it)
            }
        }
    }

    private fun setupTestButton() {
        findViewById<MaterialCardView>(R.id.btnTestConnection).setOnClickListener {
            // The same validate-then-act order as save. testConnection also refuses to start while
            // a test is running.
            if (validateInputs()) {
                testConnection()
                animateButtonClick(it)
            }
        }
    }

    /**
     * Enables JavaScript, DOM storage, wide viewport and overview mode for the pages WebViewTrader
     * loads. The user agent is set later, per test.
     */
    private fun setupTestWebView() {
        testWebView = findViewById(R.id.testWebView)
        testWebView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true

            cacheMode = WebSettings.LOAD_DEFAULT
            databaseEnabled = true

            // Compatibility mode lets the WebView decide per resource type whether HTTP content
            // may load inside an HTTPS page, instead of blocking all of it.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // This is a static WebView call, not a settings property. It affects every WebView in
            // the process, not only this one.
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    /**
     * Called at the start of each test, before the trader loads anything. The user agent stays on
     * the WebView until the next test changes it.
     */
    private fun configureWebViewForPlatform(platform: String) {
        testWebView?.settings?.apply {
            if (platform == "MT4") {
                // MT4 - macOS Chrome User-Agent
                userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/141.0.0.0 Safari/537.36"
                Log.d("MetaTraderActivity", "WebView configured for MT4 (macOS Chrome User-Agent)")
            } else {
                // MT5 - Windows Desktop User-Agent
                userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36"
                Log.d("MetaTraderActivity", "WebView configured for MT5 (Desktop User-Agent)")
            }
        }
    }

    /**
     * Checks run in order: login, then password, then the platform's server. The first failure
     * shows a toast, focuses that field if there is one, and returns false. Input is trimmed, so
     * text made only of spaces counts as empty.
     */
    private fun validateInputs(): Boolean {
        val loginId = findViewById<EditText>(R.id.etLoginId).text.toString().trim()
        val password = findViewById<EditText>(R.id.etPassword).text.toString().trim()

        if (loginId.isEmpty()) {
            Toast.makeText(this, "Please enter your Login ID", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.etLoginId).requestFocus()
            return false
        }

        if (password.isEmpty()) {
            Toast.makeText(this, "Please enter your Password", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.etPassword).requestFocus()
            return false
        }

        // Validate differently for MT4 vs MT5 using internal variable
        if (selectedPlatform == "MT4") {
            // The MT4 server is free text, and any non-blank value passes.
            val serverName = findViewById<EditText>(R.id.etServerName).text.toString().trim()
            if (serverName.isEmpty()) {
                Toast.makeText(this, "Please enter your Server Name", Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.etServerName).requestFocus()
                return false
            }
            // MT4: Always use mobile URL, user only entered server name manually
            selectedServerUrl = MT4_MOBILE_URL
        } else {
            // MT5: Use stored selectedServerUrl from spinner
            if (selectedServerUrl.isEmpty()) {
                // An empty URL means no broker or server selection has set one, for example when
                // the broker has no servers.
                Toast.makeText(this, "Please select a valid broker and server", Toast.LENGTH_SHORT).show()
                return false
            }
        }

        return true
    }

    // Clear WebView session cache (prevents cached sessions)
    private fun clearWebViewSessionCache() {
        // Clears history, cache, cookies and Web storage. CookieManager and WebStorage are
        // app-wide singletons, so this affects every WebView in the app, not only the test one.
        // Failures are logged and do not stop the save.
        try {
            testWebView?.let { webView ->
                webView.stopLoading()
                webView.clearHistory()
                webView.clearCache(true)
                // Loading a blank page after stopLoading leaves no terminal page open that could
                // keep using the session.
                webView.loadUrl("about:blank")
            }

            val cookieManager = CookieManager.getInstance()
            // Cookies stay enabled so the next login can set new ones.
            cookieManager.setAcceptCookie(true)
            // A null callback means the result is not awaited. flush then writes the cookie store
            // to disk.
            cookieManager.removeAllCookies(null)
            cookieManager.flush()

            WebStorage.getInstance().deleteAllData()

            Log.d("MetaTraderActivity", "✅ WebView cache/cookies/storage cleared (prevents cached sessions)")
        } catch (e: Exception) {
            Log.e("MetaTraderActivity", "Error clearing WebView session cache: ${e.message}", e)
        }
    }

    /**
     * The platform, broker and server come from the widgets, and the URL from selectedServerUrl.
     * validateInputs has already run, so the URL is non-empty for MT5 and fixed for MT4.
     */
    private fun saveConnection() {
        val platformSpinner = findViewById<Spinner>(R.id.spinnerPlatform)
        val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
        val loginIdInput = findViewById<EditText>(R.id.etLoginId)
        val passwordInput = findViewById<EditText>(R.id.etPassword)

        val platform = platformSpinner.selectedItem?.toString() ?: "MT5"
        // MT4 stores the literal "MT4" as its broker, so the saved broker is never null.
        // loadSavedCredentials needs a non-null broker to restore anything.
        val broker = if (platform == "MT4") "MT4" else brokerSpinner.selectedItem?.toString() ?: ""
        val loginId = loginIdInput.text.toString().trim()
        val password = passwordInput.text.toString().trim()
        // MT4 saves the typed server name, and MT5 saves the selected ServerInfo.name.
        // loadSavedCredentials looks this name up again.
        val server = if (platform == "MT4") {
            findViewById<EditText>(R.id.etServerName).text.toString().trim()
        } else {
            findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
        }

        val serverUrl = selectedServerUrl

        // Runs before saveCredentials, so whatever it removes for this platform is gone before the
        // new entry is written.
        credentialsManager.clearPlatformCredentials(platform)

        // Example: broker "B" and server "S" give "B - S". MT4 gives just the typed server name.
        // The value is passed in the accountCurrency slot.
        val displayInfo = if (platform == "MT4") {
            server
        } else {
            "${broker} - ${server}"
        }

        // The returned id is stored in both preference files next to the fields. serverId is
        // passed as an empty string.
        val credentialId = credentialsManager.saveCredentials(
            platform = platform,
            serverUrl = serverUrl,
            loginId = loginId,
            password = password,
            serverId = "",
            accountCurrency = displayInfo
        )

        // The shared file always holds the last connection saved on any platform, and
        // loadSavedCredentials reads its "platform" to choose which per-platform file to prefer.
        // commit writes synchronously before the next step.
        val connectionPrefs = getSharedPreferences("MetaTraderConnection", MODE_PRIVATE)
        connectionPrefs.edit().apply {
            putString("platform", platform)
            putString("broker", broker)
            putString("server", server)
            putString("serverUrl", serverUrl)
            putString("loginId", loginId)
            putString("password", password)
            putString("credentialId", credentialId)
            putLong("savedAt", System.currentTimeMillis())
            commit()
        }

        // One file per platform, for example "MetaTraderConnection_MT4". Saving MT5 leaves the MT4
        // file untouched. savedAt comes from a second clock read, so it can differ slightly from
        // the shared file's value.
        val platformPrefs = getSharedPreferences("MetaTraderConnection_${platform}", MODE_PRIVATE)
        platformPrefs.edit().apply {
            putString("platform", platform)
            putString("broker", broker)
            putString("server", server)
            putString("serverUrl", serverUrl)
            putString("loginId", loginId)
            putString("password", password)
            putString("credentialId", credentialId)
            putLong("savedAt", System.currentTimeMillis())
            commit()
        }

        // Runs after the preferences are written, so the next test or trading session starts with
        // no leftover login.
        clearWebViewSessionCache()

        Log.d("MetaTraderActivity", "========== CONNECTION SAVED ==========")
        Log.d("MetaTraderActivity", "Platform: $platform")
        Log.d("MetaTraderActivity", "Broker: $broker")
        Log.d("MetaTraderActivity", "Server: $server")
        Log.d("MetaTraderActivity", "URL: $serverUrl")
        Log.d("MetaTraderActivity", "Login ID: $loginId")
        Log.d("MetaTraderActivity", "Credential ID: $credentialId")

        // The message lacks "Testing", so the status card fades out after 5 seconds.
        showConnectionStatus(true, "✓ Connection saved successfully! Your credentials are ready to use.")

        // The MT4 message has no broker line because its broker is the literal "MT4".
        val message = if (platform == "MT4") {
            "✓ MT4 connection saved!\nServer: $server\nLogin: $loginId"
        } else {
            "✓ MT5 connection saved!\nBroker: $broker\nServer: $server\nLogin: $loginId"
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()

        Log.d("MetaTraderActivity", "Credentials remain visible on screen after save")
    }

    // CONNECTION TEST - With visible WebView
    private fun testConnection() {
        // Re-entry guard. A second click during a test changes nothing about the running one.
        if (testingConnection) {
            Toast.makeText(this, "Test already in progress. Please wait...", Toast.LENGTH_SHORT).show()
            return
        }

        val platformSpinner = findViewById<Spinner>(R.id.spinnerPlatform)
        val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
        val loginIdInput = findViewById<EditText>(R.id.etLoginId)
        val passwordInput = findViewById<EditText>(R.id.etPassword)

        // Values are read again from the widgets, as saveConnection does. The URL below comes from
        // the shared field.
        val platform = platformSpinner.selectedItem?.toString() ?: "MT5"
        val broker = if (platform == "MT4") "MT4" else brokerSpinner.selectedItem?.toString() ?: ""
        val loginId = loginIdInput.text.toString().trim()
        val password = passwordInput.text.toString().trim()
        val server = if (platform == "MT4") {
            findViewById<EditText>(R.id.etServerName).text.toString().trim()
        } else {
            findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
        }

        val serverUrl = selectedServerUrl

        // Set before any trader work, so callbacks or a timeout that arrive later see a running
        // test.
        testingConnection = true
        // Example: a successful test leaves a hide at 2 s and a cleanup at 3 s. If a new test
        // started at 1 s, those would hide and blank the WebView in the middle of the new login.
        handler.removeCallbacksAndMessages(TEST_TOKEN)

        // Show the WebView during the test
        testWebView?.visibility = View.VISIBLE

        Log.d("MetaTraderActivity", "WebView made VISIBLE for testing")

        val displayInfo = if (platform == "MT4") server else "$broker - $server"
        // "Testing" in the text keeps the status card from fading until a result replaces it.
        showConnectionStatus(true, "Testing login to $displayInfo...")

        Log.d("MetaTraderActivity", "========== CONNECTION TEST STARTED ==========")
        Log.d("MetaTraderActivity", "Platform: $platform")
        Log.d("MetaTraderActivity", "Info: $displayInfo")
        Log.d("MetaTraderActivity", "LoginID: $loginId")
        Log.d("MetaTraderActivity", "Server URL: $serverUrl")

        // The server field is given the URL, not the server name. The id "test" marks this as a
        // throwaway credential that is never saved.
        val credentials = TradingCredentials(
            id = "test",
            platform = platform,
            server = serverUrl,
            loginId = loginId,
            password = password,
            accountCurrency = displayInfo
        )

        // Blanks the WebView and drops the previous trader before the new one loads. Doing it
        // after loadTradingTerminal would load about:blank over the terminal.
        cleanupTestWebView()

        testWebView?.let { webView ->
            try {
                // The user agent must be set before the first load, or the first request is sent
                // with the previous agent.
                configureWebViewForPlatform(platform)

                // This activity is passed as the callback, so onLoginSuccess or onLoginFailure end
                // the test.
                webViewTrader = WebViewTrader(webView, credentials, this)
                webViewTrader?.loadTradingTerminal()

                // The timeout acts only if no result has cleared testingConnection. A success or
                // failure that comes first makes this a no-op, and the next test's removal with
                // TEST_TOKEN cancels it early. 80000 ms matches the "80 seconds" in the message.
                HandlerCompat.postDelayed(handler, {
                    if (testingConnection) {
                        Log.e("MetaTraderActivity", "========== CONNECTION TEST TIMED OUT ==========")
                        testingConnection = false

                        testWebView?.visibility = View.GONE

                        cleanupTestWebView()
                        showConnectionStatus(false, "Login test timed out after 80 seconds.")

                        AlertDialog.Builder(this)
                            .setTitle("Test Timed Out")
                            .setMessage("The login test took too long. This could mean:\n\n" +
                                    "• Slow network connection\n" +
                                    "• Server is not responding\n" +
                                    "• Invalid server URL\n\n" +
                                    "Please check your connection and try again.")
                            .setPositiveButton("OK", null)
                            .show()
                    }
                }, TEST_TOKEN, TEST_TIMEOUT_MS)

                Log.d("MetaTraderActivity", "WebViewTrader initialized successfully")

            } catch (e: Exception) {
                // Resets the state if the trader or its first load throws, so the test button
                // works again.
                testingConnection = false

                testWebView?.visibility = View.GONE

                val errorMsg = "Failed to initialize test: ${e.message}"
                Log.e("MetaTraderActivity", errorMsg, e)
                showConnectionStatus(false, errorMsg)
                cleanupTestWebView()
            }
        } ?: run {
            // Reached only when testWebView is null. The flag is cleared so later clicks are not
            // blocked.
            testingConnection = false
            Log.e("MetaTraderActivity", "Test WebView not available")
            showConnectionStatus(false, "Test WebView not available")
        }
    }

    // LOGIN SUCCESS - Visible WebView for 2 seconds, then hide
    override fun onLoginSuccess() {
        // Checked on the calling thread. The state changes are posted to the main-looper handler,
        // so they run on the UI thread whatever thread calls this.
        if (!testingConnection) {
            Log.d("MetaTraderActivity", "Login callback received but test already completed - IGNORING")
            return
        }

        handler.post {
            // Clearing the flag first makes a pending timeout, and any later success or failure
            // callback, do nothing.
            testingConnection = false

            // Keep WebView visible for 2 seconds to show success
            HandlerCompat.postDelayed(handler, {
                // The WebView stays visible for 2000 ms so the logged-in page is seen. It is
                // tagged with TEST_TOKEN so a new test cancels the hide.
                testWebView?.visibility = View.GONE
            }, TEST_TOKEN, 2000)

            // The callback carries no details, so the display text is rebuilt from the current
            // widget values.
            val platformSpinner = findViewById<Spinner>(R.id.spinnerPlatform)
            val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
            val platform = platformSpinner.selectedItem?.toString() ?: "MT5"
            val broker = if (platform == "MT4") "MT4" else brokerSpinner.selectedItem?.toString() ?: ""
            val server = if (platform == "MT4") {
                findViewById<EditText>(R.id.etServerName).text.toString().trim()
            } else {
                findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
            }
            val displayInfo = if (platform == "MT4") server else "$broker - $server"

            Log.d("MetaTraderActivity", "========== LOGIN TEST SUCCESSFUL ==========")
            Log.d("MetaTraderActivity", "Platform: $platform, Info: $displayInfo")

            showConnectionStatus(true, "✓ Login successful! Credentials are correct.")

            Toast.makeText(this, "✓ Login successful!\n$displayInfo", Toast.LENGTH_LONG).show()

            // Cleanup at 3000 ms runs after the hide at 2000 ms, so the page is blanked only once
            // it is out of view.
            HandlerCompat.postDelayed(handler, {
                cleanupTestWebView()
            }, TEST_TOKEN, 3000)
        }
    }

    // LOGIN FAILURE - Hide WebView
    override fun onLoginFailure(errorMessage: String) {
        // The same guard as success: it ignores a result after a timeout or after the first
        // result.
        if (!testingConnection) {
            Log.d("MetaTraderActivity", "Login failure callback received but test already completed - IGNORING")
            return
        }

        handler.post {
            testingConnection = false

            // Hidden at once, unlike success, since there is nothing to show.
            testWebView?.visibility = View.GONE

            val platformSpinner = findViewById<Spinner>(R.id.spinnerPlatform)
            val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
            val platform = platformSpinner.selectedItem?.toString() ?: "MT5"
            val broker = if (platform == "MT4") "MT4" else brokerSpinner.selectedItem?.toString() ?: ""
            val server = if (platform == "MT4") {
                findViewById<EditText>(R.id.etServerName).text.toString().trim()
            } else {
                findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
            }
            val displayInfo = if (platform == "MT4") server else "$broker - $server"

            Log.e("MetaTraderActivity", "========== LOGIN TEST FAILED ==========")
            Log.e("MetaTraderActivity", "Platform: $platform, Info: $displayInfo")
            Log.e("MetaTraderActivity", "Error: $errorMessage")

            showConnectionStatus(false, "✗ Login failed. Check your credentials.")

            // The trader's error text is shown as it was received, inside fixed guidance.
            AlertDialog.Builder(this)
                .setTitle("Login Failed")
                .setMessage("Could not log in to $displayInfo\n\n" +
                        "Error: $errorMessage\n\n" +
                        "Please verify:\n" +
                        "• Account ID is correct\n" +
                        "• Password is correct\n" +
                        "• Server is correct\n" +
                        "• Account is active")
                .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                .show()

            // Cleanup is delayed 1000 ms and tagged with TEST_TOKEN, so a test started within that
            // second cancels it instead of blanking the new page.
            HandlerCompat.postDelayed(handler, {
                cleanupTestWebView()
            }, TEST_TOKEN, 1000)
        }
    }

    /**
     * Trade results are not part of the login test, so they are only logged.
     */
    override fun onTradeSuccess(message: String) {
        Log.d("MetaTraderActivity", "Trade success callback (ignored during test): $message")
    }

    override fun onTradeFailure(errorMessage: String) {
        Log.d("MetaTraderActivity", "Trade failure callback (ignored during test): $errorMessage")
    }

    /**
     * Drops the trader reference and blanks the WebView, clearing its history and cache. Cookies
     * and Web storage are left alone; only clearWebViewSessionCache removes them. Errors are
     * logged, not thrown.
     */
    private fun cleanupTestWebView() {
        try {
            webViewTrader = null

            testWebView?.apply {
                stopLoading()
                // The blank page is loaded before clearHistory so the history clear comes after
                // the last navigation.
                loadUrl("about:blank")
                clearHistory()
                clearCache(true)
                Log.d("MetaTraderActivity", "Test WebView cleaned up")
            }
        } catch (e: Exception) {
            Log.e("MetaTraderActivity", "Error cleaning up test WebView: ${e.message}", e)
        }
    }

    /**
     * Success uses the primary colour at 30% alpha with themed text. Failure uses a fixed red with
     * white text. Each call slides the card in over 300 ms from 50 px above.
     */
    private fun showConnectionStatus(success: Boolean, message: String) {
        val statusCard = findViewById<CardView>(R.id.statusCard)
        val statusText = findViewById<TextView>(R.id.tvConnectionStatus)

        statusCard.visibility = View.VISIBLE
        statusText.text = message

        if (success) {
            statusCard.setCardBackgroundColor(ThemeHelper.adjustColorAlpha(ThemeHelper.getThemeColor(this, "primary"), 0.3f))
            statusText.setTextColor(ThemeHelper.getThemeColor(this, "text_primary"))
        } else {
            statusCard.setCardBackgroundColor(Color.parseColor("#FF5252"))
            statusText.setTextColor(Color.WHITE)
        }

        // Resets alpha and offset before animating, so a card already showing replays the
        // entrance.
        statusCard.alpha = 0f
        statusCard.translationY = -50f
        statusCard.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(300)
            .start()

        // Status messages other than "Testing..." fade out after 5 seconds
        if (!message.contains("Testing")) {
            // Posted on the card view, not the handler, so removing TEST_TOKEN callbacks does not
            // cancel it. Each qualifying call schedules its own fade.
            statusCard.postDelayed({
                statusCard.animate()
                    .alpha(0f)
                    .translationY(-50f)
                    .setDuration(300)
                    .withEndAction {
                        // The card is set to GONE only when the fade ends, so it stays in the
                        // layout while fading.
                        statusCard.visibility = View.GONE
                    }
                    .start()
            }, 5000)
        }
    }

    // Load saved credentials, preferring the per-platform preferences over the shared ones
    private fun loadSavedCredentials() {
        // Reads the shared file first only to learn the last saved platform.
        val sharedPref = getSharedPreferences("MetaTraderConnection", MODE_PRIVATE)

        val lastPlatform = sharedPref.getString("platform", null)
        // Example: if the shared "platform" is "MT4", this opens "MetaTraderConnection_MT4". With
        // nothing saved it opens the "_MT5" file.
        val lastPlatformPrefs = getSharedPreferences("MetaTraderConnection_${lastPlatform ?: "MT5"}", MODE_PRIVATE)

        // Each value is taken from the per-platform file first and falls back to the shared file.
        // saveConnection writes the same values to both, so they normally agree.
        val savedPlatform = lastPlatformPrefs.getString("platform", null)
            ?: sharedPref.getString("platform", null)
        val savedBroker = lastPlatformPrefs.getString("broker", null)
            ?: sharedPref.getString("broker", null)
        val savedServer = lastPlatformPrefs.getString("server", null)
            ?: sharedPref.getString("server", null)
        val savedServerUrl = lastPlatformPrefs.getString("serverUrl", null)
            ?: sharedPref.getString("serverUrl", null)
        val savedLoginId = lastPlatformPrefs.getString("loginId", null)
            ?: sharedPref.getString("loginId", null)
        val savedPassword = lastPlatformPrefs.getString("password", null)
            ?: sharedPref.getString("password", null)

        Log.d("MetaTraderActivity", "========== LOADING SAVED CREDENTIALS ==========")
        Log.d("MetaTraderActivity", "Saved platform: $savedPlatform")
        Log.d("MetaTraderActivity", "Saved broker: $savedBroker")
        Log.d("MetaTraderActivity", "Saved server: $savedServer")
        Log.d("MetaTraderActivity", "Saved URL: $savedServerUrl")
        Log.d("MetaTraderActivity", "Has login ID: ${savedLoginId != null}")
        Log.d("MetaTraderActivity", "Has password: ${savedPassword != null}")

        // All four of platform, broker, server and URL are required. Login and password are
        // optional and filled only if present.
        if (savedPlatform != null && savedBroker != null && savedServer != null && savedServerUrl != null) {
            // Set flag to prevent callbacks during loading
            isLoadingCredentials = true

            try {
                val platformSpinner = findViewById<Spinner>(R.id.spinnerPlatform)
                // An unknown saved platform gives -1, so the spinner and field stay at MT5.
                // togglePlatformUI below still receives the saved string and takes its MT5 branch.
                val platformIndex = platforms.indexOf(savedPlatform)

                if (platformIndex >= 0) {
                    platformSpinner.setSelection(platformIndex)
                    selectedPlatform = savedPlatform
                    Log.d("MetaTraderActivity", "Platform set to: $savedPlatform")
                }

                // Post to UI thread to ensure spinners are ready
                platformSpinner.post {
                    // Called directly because the platform listener returns early while the flag
                    // is set.
                    togglePlatformUI(savedPlatform)

                    // Looked up here because both branches below need it, even though MT4 does not
                    // use it.
                    val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)

                    // MT4: Handle separately - don't load server dropdown
                    if (savedPlatform == "MT4") {
                        // MT4 doesn't use broker/server spinners, just load manual input
                        val platformLogo = findViewById<ImageView>(R.id.ivPlatformLogo)
                        val platformName = findViewById<TextView>(R.id.tvPlatformName)

                        platformLogo.setImageResource(R.drawable.ic_mt4_logo)
                        platformLogo.clearColorFilter()
                        platformName.text = "MetaTrader 4"
                        platformName.setTextColor(ThemeHelper.getThemeColor(this, "text_primary"))

                        // Set MT4 mobile URL
                        selectedServerUrl = MT4_MOBILE_URL

                        // Load server name from saved preferences
                        findViewById<EditText>(R.id.etServerName).setText(savedServer)

                        // Load credentials
                        if (savedLoginId != null) {
                            // Filled only when a value was saved, so fields with no saved value
                            // keep what the user already typed.
                            findViewById<EditText>(R.id.etLoginId).setText(savedLoginId)
                        }
                        if (savedPassword != null) {
                            findViewById<EditText>(R.id.etPassword).setText(savedPassword)
                        }

                        // MT4: Reset loading flag immediately
                        isLoadingCredentials = false
                        Log.d("MetaTraderActivity", "========== MT4 CREDENTIALS LOADED SUCCESSFULLY ==========")
                        Log.d("MetaTraderActivity", "MT4 Mobile URL: $MT4_MOBILE_URL")
                        // Leaves only this posted lambda, after the flag has already been cleared
                        // for MT4.
                        return@post
                    }

                    // MT5: Handle broker/server selection
                    val platformLogo = findViewById<ImageView>(R.id.ivPlatformLogo)
                    val platformName = findViewById<TextView>(R.id.tvPlatformName)
                    platformLogo.setImageResource(R.drawable.ic_mt5_logo)
                    platformLogo.clearColorFilter()
                    platformName.text = "MetaTrader 5"
                    platformName.setTextColor(ThemeHelper.getThemeColor(this, "text_primary"))

                    // Use getOrderedBrokers() so RazorMarkets matches the spinner order
                    val brokerIndex = getOrderedBrokers().indexOf(savedBroker)

                    // Looks the broker up in the spinner's own order. An index from
                    // brokerServers.keys could point at the wrong row once the hard-coded broker
                    // has moved to the front.
                    if (brokerIndex >= 0) {
                        Log.d("MetaTraderActivity", "Setting broker to position $brokerIndex: $savedBroker")

                        // Set broker position
                        brokerSpinner.setSelection(brokerIndex)

                        // Nested posts let the server spinner be repopulated first
                        brokerSpinner.post {
                            // Looked up inside the post, after the broker spinner has had a chance
                            // to report the restored selection.
                            val serverSpinner = findViewById<Spinner>(R.id.spinnerServer)

                            // While the flag is set, the broker listener installs this broker's
                            // server list but sets no URL. The URL therefore comes only from the
                            // saved value below.
                            serverSpinner.post {
                                try {
                                    // Get the servers for this broker
                                    val servers = brokerServers[savedBroker] ?: emptyList()
                                    // Rebuilt from the table in the same order the broker listener
                                    // uses, so the index matches the server spinner.
                                    val serverNames = servers.map { it.name }

                                    // Find server position
                                    val serverIndex = serverNames.indexOf(savedServer)

                                    // Example: a saved server at position 2 selects row 2, and the
                                    // URL is the saved one, even if the table now has another URL
                                    // for that name. The server listener ignores this selection
                                    // because the flag is still set.
                                    if (serverIndex >= 0) {
                                        Log.d("MetaTraderActivity", "Setting server to position $serverIndex: $savedServer")

                                        // Set server position
                                        serverSpinner.setSelection(serverIndex)

                                        // Set the saved URL
                                        selectedServerUrl = savedServerUrl
                                        Log.d("MetaTraderActivity", "Server URL set to: $selectedServerUrl")

                                        // Restore login credentials
                                        if (savedLoginId != null) {
                                            // Credentials are restored only when the saved server
                                            // was found. A missing server leaves the login fields
                                            // empty.
                                            findViewById<EditText>(R.id.etLoginId).setText(savedLoginId)
                                        }
                                        if (savedPassword != null) {
                                            findViewById<EditText>(R.id.etPassword).setText(savedPassword)
                                        }

                                        Log.d("MetaTraderActivity", "========== MT5 CREDENTIALS LOADED SUCCESSFULLY ==========")
                                    } else {
                                        Log.w("MetaTraderActivity", "Saved server not found: $savedServer")
                                        // Cleared at once so the user's next choices are handled.
                                        // The finally block below clears it again, which has no
                                        // further effect.
                                        isLoadingCredentials = false
                                    }

                                } catch (e: Exception) {
                                    Log.e("MetaTraderActivity", "Error in nested post block: ${e.message}", e)
                                } finally {
                                    // Reset loading flag on UI thread
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        // Keeps the flag set for 200 ms after the restore, so the
                                        // server spinner's delayed selection callback is still
                                        // ignored and the saved URL stays.
                                        isLoadingCredentials = false
                                        Log.d("MetaTraderActivity", "Loading credentials complete")
                                    }, 200)
                                }
                            }
                        }
                    } else {
                        // An unknown broker leaves the spinner at its current entry, and the
                        // broker listener's later callback is still ignored until this line clears
                        // the flag.
                        Log.w("MetaTraderActivity", "Saved broker not found: $savedBroker")
                        isLoadingCredentials = false
                    }
                }

            } catch (e: Exception) {
                // Catches only the synchronous part. Code inside the posted blocks runs later and
                // has its own handling.
                Log.e("MetaTraderActivity", "Error loading credentials: ${e.message}", e)
                isLoadingCredentials = false
            }
        } else {
            Log.d("MetaTraderActivity", "No complete saved credentials found")
        }
    }

    /**
     * Shrinks to 95% over 100 ms, then grows back to full size over another 100 ms. It is purely
     * visual and runs after the action has started.
     */
    private fun animateButtonClick(view: View) {
        view.animate()
            .scaleX(0.95f)
            .scaleY(0.95f)
            .setDuration(100)
            .withEndAction {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(100)
                    .start()
            }
            .start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that trader callbacks arriving after destruction pass the guard and do
        // nothing.
        testingConnection = false
        cleanupTestWebView()
        testWebView = null
        // A null token removes every callback and message on the handler, including the timeout,
        // hide and cleanup steps of a running test.
        handler.removeCallbacksAndMessages(null)
        Log.d("MetaTraderActivity", "Activity destroyed")
    }
}
