/*
 * Runs the home screen: it reads the active license, fills a header and EA card with product
 * details fetched over the network, and lets the user start or stop a foreground signal-listener
 * service plus an optional floating-icon service. loadLicenseAndProductInfo fills the product
 * fields, and startSignalService later copies them into the service intent, so the service gets
 * whatever was loaded last. Before starting, the code checks four things in order: subscription
 * need, whether the service already runs, the accessibility service, and overlay permission.
 * Persistent flags live in SharedPreferences, timed work runs on one main-thread Handler, and
 * network work runs on one coroutine scope; onDestroy tears both down. Looping glow, pulse and
 * scan-line animations coloured from ThemeHelper decorate the screen.
 */
package com.velmeza.eanexus

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velmeza.eanexus.api.ApiHelper
import com.velmeza.eanexus.api.ApiResponse
import com.velmeza.eanexus.api.ApiService
import com.velmeza.eanexus.api.ProductImagesResponse
import com.velmeza.eanexus.api.VersionResponse
import com.velmeza.eanexus.services.FloatingIconService
import com.velmeza.eanexus.services.SignalListenerService
import com.velmeza.eanexus.utils.CredentialsManager
import com.velmeza.eanexus.utils.LicenseValidator
import com.velmeza.eanexus.utils.SubscriptionManager
import com.velmeza.eanexus.utils.ThemeHelper
import com.velmeza.eanexus.utils.UpdateCheckResult
import com.velmeza.eanexus.utils.VersionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onCreate binds views, applies the theme and starts the animations, loads the license, and may
 * auto-start the service. onResume re-applies the theme and re-checks service and subscription
 * state, and it registers the signal receiver, which onPause removes again. So live signal updates
 * are only handled while the screen is in the foreground.
 */
class MainActivity : AppCompatActivity() {

    // UI Components
    private var bottomNavigationView: BottomNavigationView? = null
    /**
     * Used as the start/stop toggle. updateSubscriptionWarningUI enables or dims it, and
     * updateServiceStatus switches its colour between the red STOP state and the themed START
     * state.
     */
    private var startButton: CardView? = null
    private var btnStartText: TextView? = null
    private var btnStartIcon: ImageView? = null
    private var symbolsButton: CardView? = null
    private var deleteButton: CardView? = null
    private var eaSelectionCard: CardView? = null
    private var addRobotButton: CardView? = null
    private var robotAvatar: ImageView? = null
    private var robotIcon: ImageView? = null
    private var eaNameText: TextView? = null
    private var productNameHeader: TextView? = null
    private var headerCard: CardView? = null
    private var ownerNameText: TextView? = null

    // Subscription warning UI
    private var subscriptionWarningCard: CardView? = null
    private var subscriptionWarningText: TextView? = null
    private var subscribeButton: CardView? = null

    // Smoke glow effect
    private var smokeGlowView: View? = null

    // Smoke glow layers
    private var smokeOuter: GradientDrawable? = null
    /**
     * smokeOuter, smokeMiddle, smokeInner and smokeLayerDrawable keep the last drawables built by
     * applyStrongSmokeGlow. They are replaced each time the glow is rebuilt, which happens on
     * every applyTheme call and once more from forceShowSmokeGlow.
     */
    private var smokeMiddle: GradientDrawable? = null
    private var smokeInner: GradientDrawable? = null
    /**
     * The three smoke layers combined, drawn in order outer, middle, inner, so the inner core is
     * painted on top.
     */
    private var smokeLayerDrawable: LayerDrawable? = null

    // Subscription Manager
    private lateinit var subscriptionManager: SubscriptionManager

    // Version Manager
    internal lateinit var versionManager: VersionManager

    /**
     * Log tag shared by every log line in this activity; it is internal rather than private, so
     * other code in the module can read it.
     */
    internal val TAG = "MainActivity"

    // Config prefs
    private val permissionPrefs: SharedPreferences by lazy {
        // Created on first access, so the preferences are only opened once a permission flag is
        // first read or written.
        getSharedPreferences("AppPermissions", Context.MODE_PRIVATE)
    }
    /**
     * Backed by SharedPreferences rather than a field, so every read returns the last stored
     * value. That value is only as fresh as the last updateOverlayPermissionStatus call, which
     * runs in onCreate, onResume and after the overlay settings screen returns. The write uses
     * apply(), which updates memory at once and saves to disk in the background.
     */
    private var overlayPermissionGranted: Boolean
        get() = permissionPrefs.getBoolean("overlay_granted", false)
        set(value) = permissionPrefs.edit().putBoolean("overlay_granted", value).apply()

    /**
     * A separate preference file that holds only the two accessibility-prompt values below.
     */
    private val accessibilityPrefs: SharedPreferences by lazy {
        getSharedPreferences("AccessibilityCheck", Context.MODE_PRIVATE)
    }
    /**
     * Once set to true it is never cleared here, so checkAccessibilityWithCooldown prompts at most
     * once for the life of the app data. startSignalService still prompts every time the service
     * is missing.
     */
    private var hasPromptedForAccessibility: Boolean
        get() = accessibilityPrefs.getBoolean("has_prompted", false)
        set(value) = accessibilityPrefs.edit().putBoolean("has_prompted", value).apply()

    /**
     * Epoch milliseconds of the last prompt or of the last return from MetaTraderActivity. Zero
     * means never, so the first check is always past the 10-second cooldown.
     */
    private var lastAccessibilityCheckTime: Long
        get() = accessibilityPrefs.getLong("last_check_time", 0L)
        set(value) = accessibilityPrefs.edit().putLong("last_check_time", value).apply()

    private lateinit var credentialsManager: CredentialsManager
    private lateinit var licenseValidator: LicenseValidator

    /**
     * Starts true and is only turned off after the overlay permission is denied. After that,
     * startSignalService skips the overlay check and does not start the floating icon for the rest
     * of this activity instance.
     */
    private var isFloatingIconEnabled = true
    /**
     * Latest signal text seen by the receiver. It is sent to FloatingIconService as LAST_SIGNAL
     * when that service starts, compared in updateLastSignalInfo to stop the broadcast echo, and
     * reset when the service is stopped.
     */
    private var lastSignalInfo = "No signals yet"

    // Product/EA info
    private var productName: String? = null
    private var productImagePath: String? = null
    private var productLogoPath: String? = null
    private var productImageUrl: String? = null
    private var productLogoUrl: String? = null
    private var productDescription: String? = null
    /**
     * Defaults to MT5 and is overwritten by the platform from the product response, which falls
     * back to MT5 again when the response has none.
     */
    private var productPlatform: String = "MT5"
    /**
     * Zero until a product response arrives; a response without an id also sets it back to 0. It
     * is passed to PairsActivity and SignalListenerService as PRODUCT_ID.
     */
    private var productId: Int = 0
    /**
     * Holds the last bitmap decoded by loadProductImages, including null when Glide returns none.
     */
    private var productBitmap: Bitmap? = null

    // Days left
    private var daysLeft: Int = 3531

    // Image loading
    private lateinit var apiService: ApiService
    /**
     * Prefix that constructImagePath puts in front of relative image paths returned by the product
     * API.
     */
    private val BASE_URL = "https://products.example/"

    // Product info extracted from license
    private var apiCode: String? = null
    /**
     * Comes either from the stored login preferences or from LicenseValidator, depending on the
     * login flags read in loadLicenseAndProductInfo.
     */
    private var licenseKey: String? = null
    private var userName: String? = null
    /**
     * When it is set, it wins over userName in the owner-name display.
     */
    private var mentorUsername: String? = null

    // Subscription
    private var requiresSubscription = false

    /**
     * All delayed work goes through this handler, so it runs on the UI thread: status refreshes,
     * the divider and scan-line loops, and auto-start. onDestroy removes whatever is still queued.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Main-dispatcher scope with a plain Job, so a failing child cancels its siblings. The scope
     * is cancelled in onDestroy, which stops pending product loads and update checks.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())

    // Track if service is being started/stopped to prevent multiple calls
    private var isServiceStarting = false
    /**
     * Guards stopSignalService against repeated taps: it stays true until the delayed refresh 1500
     * ms after stopping, or until the stop attempt throws.
     */
    private var isServiceStopping = false

    /**
     * Built in onCreate; supplies the suspend product-image lookups by license key or by API code.
     */
    private lateinit var apiHelper: ApiHelper

    // BroadcastReceiver for signal updates
    private val signalUpdateReceiver = object : BroadcastReceiver() {
        // Registered only between onResume and onPause, with RECEIVER_NOT_EXPORTED, so it only
        // gets broadcasts from inside the app while the screen is visible.
        override fun onReceive(context: Context, intent: Intent) {
            // The filter already limits delivery to this action; the check is repeated in the
            // handler itself.
            if (intent.action == SignalListenerService.ACTION_SIGNAL_UPDATE) {
                // A broadcast without the extra is recorded as the literal "No signal info" rather
                // than as null.
                val signalInfo = intent.getStringExtra(SignalListenerService.EXTRA_SIGNAL_INFO) ?: "No signal info"
                updateLastSignalInfo(signalInfo)
            }
        }
    }

    // Manage licenses activity launcher (for result when returning from ManageLicenses)
    private val manageLicensesActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Runs only when ManageLicensesActivity finishes with RESULT_OK. Any other result
            // leaves the current license and product fields as they were.
            loadLicenseAndProductInfo()

            // Check subscription after loading license
            handler.postDelayed({
                updateServiceStatus()
                checkLicenseSubscriptionRequirements()
            }, 500)
        }
    }

    // MetaTrader activity launcher
    private val metatraderActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Log.d(TAG, "Returned from MetaTraderActivity - updating last check time")
        // Restarts the 10-second accessibility cooldown. As a result, the onResume that follows
        // the return from MetaTrader skips the accessibility prompt.
        lastAccessibilityCheckTime = System.currentTimeMillis()
    }

    /**
     * OVERLAY_PERMISSION_REQUEST_CODE ties requestOverlayPermission to the matching branch in
     * onActivityResult; any other request code is ignored there.
     */
    companion object {
        private const val OVERLAY_PERMISSION_REQUEST_CODE = 100
    }

    /**
     * The order matters: initializeUI must bind the view fields before applyTheme,
     * applyGlowingAnimations, setupClickListeners and loadLicenseAndProductInfo use them, because
     * each of those reaches the views through null-safe calls and silently does nothing on a field
     * that is still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initialize managers
        versionManager = VersionManager(this)
        credentialsManager = CredentialsManager(this)
        licenseValidator = LicenseValidator(this)
        subscriptionManager = SubscriptionManager(this)

        apiService = ApiService.create(this)
        apiHelper = ApiHelper(this)

        // Initialize overlay permission status
        updateOverlayPermissionStatus()

        // Status bar setup
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_gray)
        // Sets dark status-bar icons, to be readable on the gray bar colour set just above.
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = true

        // Apply window insets to prevent content from going under system bars
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // The bottom padding is left at 0, so only the top and side insets push the content
            // in, and the layout reaches the bottom edge under the navigation bar.
            view.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                0
            )

            // Returning the insets unchanged lets child views see and handle them as well.
            insets
        }

        // This only posts work that runs 500 ms later, after applyTheme below has already built
        // the glow once, so the smoke drawables are built twice during start-up.
        forceShowSmokeGlow()

        initializeUI()
        applyTheme()
        applyGlowingAnimations() // Apply glowing animations after theme
        checkAccessibilityWithCooldown()
        setupClickListeners()
        loadLicenseAndProductInfo()

        // Handle auto-start request
        val autoStart = intent.getBooleanExtra("auto_start", false)
        // An auto_start extra starts the service 1000 ms later on the shared handler. onDestroy
        // drops that callback if the activity is destroyed first.
        if (autoStart) {
            handler.postDelayed({
                startSignalService()
            }, 1000)
        }

        // Sets the button to START or STOP straight away, based on whether the service survived
        // from an earlier session.
        updateServiceStatus()

        // CHECK FOR UPDATES
        checkForAppUpdates(false)
    }

    /**
     * Apply glowing animations to various UI elements
     */
    private fun applyGlowingAnimations() {
        // Every failure inside, including view lookups, is caught and logged, so the screen still
        // opens without its animations.
        try {
            Log.d(TAG, "Applying glowing animations...")

            // 1. Smoke glow pulsing animation
            val smokeGlow = findViewById<View>(R.id.smoke_glow_effect)
            smokeGlow?.let {
                // Subtle pulse animation for smoke glow
                val pulseAlphaAnimation = AlphaAnimation(0.7f, 1.0f).apply {
                    // 1800 ms each way with REVERSE, so one full brighten-and-dim cycle takes 3.6
                    // s. The divider loop in startGlowingDividers runs 6 steps of 300 ms, which is
                    // also 1.8 s per cycle.
                    duration = 1800
                    repeatMode = Animation.REVERSE
                    repeatCount = Animation.INFINITE
                    interpolator = DecelerateInterpolator()
                }

                // Scales around the view's own centre (0.5, 0.5 relative to itself), so the glow
                // breathes in place instead of growing from a corner.
                val pulseScaleAnimation = ScaleAnimation(
                    0.92f, 1.08f, // X scale from 92% to 108%
                    0.92f, 1.08f, // Y scale from 92% to 108%
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                ).apply {
                    duration = 1800
                    repeatMode = Animation.REVERSE
                    repeatCount = Animation.INFINITE
                    interpolator = DecelerateInterpolator()
                }

                // true makes both animations share the set's interpolator, so alpha and scale move
                // in step.
                val pulseAnimationSet = AnimationSet(true).apply {
                    addAnimation(pulseAlphaAnimation)
                    addAnimation(pulseScaleAnimation)
                }

                // A view Animation only changes how the view is drawn. The view's real alpha and
                // scale properties, which applyTheme sets to 0.78 and 1, stay as they are.
                it.startAnimation(pulseAnimationSet)
                Log.d(TAG, "✅ Smoke glow pulse animation started")
            }

            // 2. Start glowing dividers
            startGlowingDividers()

            // 3. Add text glow effects
            addTextGlowEffects()

            // 4. Start scanning lines animation
            startScanningLines()

            Log.d(TAG, "✅ All glowing animations applied successfully")

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error applying glowing animations: ${e.message}", e)
        }
    }

    /**
     * Animate the dividers with a subtle glowing color.
     */
    private fun startGlowingDividers() {
        // The two dividers are looked up on each call and kept by the runnable, so the loop keeps
        // colouring these same view objects.
        val divider1 = findViewById<View>(R.id.divider1)
        val divider2 = findViewById<View>(R.id.divider2)

        if (divider1 == null || divider2 == null) {
            Log.w(TAG, "Dividers not found - make sure IDs are correct in layout")
            return
        }

        // The colour is read once, so a theme change made later does not reach this loop while it
        // runs; onResume re-applies the theme but never restarts the loop.
        val savedTheme = ThemeHelper.getSavedTheme(this)
        // Use a highly visible color
        val primaryColor = Color.parseColor(savedTheme.primaryColor)
        val vividGlow = ensureVividColor(primaryColor)

        // Alpha steps (out of 255) cycled through for the glow pulse
        val alphaSteps = intArrayOf(60, 110, 170, 220, 170, 110)
        var currentIndex = 0

        // Reposts itself every 300 ms on the shared handler until onDestroy removes it.
        val runnable = object : Runnable {
            override fun run() {
                // The alpha ramps 60 → 110 → 170 → 220 → 170 → 110 and then wraps to 60, a
                // symmetric pulse whose peak is about 86% opacity (220/255).
                val alpha = alphaSteps[currentIndex]

                // Apply the glow color with current alpha to both dividers
                val glow = withAlpha(vividGlow, alpha / 255f)

                divider1.setBackgroundColor(glow)
                divider2.setBackgroundColor(glow)

                // Move to the next step, cycling back to start
                currentIndex = (currentIndex + 1) % alphaSteps.size

                // Each run schedules the next one; the chain ends only when onDestroy clears the
                // handler.
                handler.postDelayed(this, 300)
            }
        }

        // Start the loop
        handler.post(runnable)
        Log.d(TAG, "✅ Glowing dividers animation started")
    }

    /**
     * Add glow shadow effects to important text elements
     */
    private fun addTextGlowEffects() {
        // The glow colour comes from the same vivid primary as the dividers; the shadows have zero
        // offset, so they form a halo rather than a drop shadow.
        try {
            val savedTheme = ThemeHelper.getSavedTheme(this)
            val primaryColor = Color.parseColor(savedTheme.primaryColor)
            val glowColor = ensureVividColor(primaryColor)

            // Add glow to owner name
            ownerNameText?.apply {
                // A radius of 12 px here and 15 px on the header gives the two largest texts a
                // wider halo than the 6 px used on the two small labels below.
                setShadowLayer(12f, 0f, 0f, glowColor)
            }

            // Add glow to product name header
            productNameHeader?.apply {
                setShadowLayer(15f, 0f, 0f, glowColor)
            }

            // Add glow to POWERED BY EA NEXUS
            val poweredByText = findTextViewByText(
                window.decorView.findViewById<View>(android.R.id.content) as? ViewGroup,
                "POWERED BY EA NEXUS"
            )
            // The label is found by its exact visible text, because this code looks it up by
            // content rather than by id. If that text changes in the layout, no view matches and
            // the glow is skipped without an error.
            poweredByText?.apply {
                setShadowLayer(6f, 0f, 0f, glowColor)
            }

            // Add glow to SELECT EA title
            val selectEaTitle = findViewById<TextView>(R.id.select_ea_title)
            selectEaTitle?.apply {
                setShadowLayer(6f, 0f, 0f, glowColor)
            }

            Log.d(TAG, "✅ Text glow effects applied")
        } catch (e: Exception) {
            Log.e(TAG, "Error applying text glow: ${e.message}")
        }
    }

    /**
     * Helper to find TextView by text content
     */
    private fun findTextViewByText(parent: ViewGroup?, text: String): TextView? {
        // A null root yields null, which covers a missing content frame or a cast that failed.
        if (parent == null) return null

        // Searches depth first in child order and returns the first match. The comparison is exact
        // and case-sensitive, and it covers every TextView subclass, such as buttons.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // A TextView is not a ViewGroup, so a non-matching text view ends that branch of the
            // search.
            if (child is TextView && child.text.toString() == text) {
                return child
            }
            if (child is ViewGroup) {
                val result = findTextViewByText(child, text)
                if (result != null) return result
            }
        }
        return null
    }

    /**
     * Start the scanning lines animation (3 lines at different speeds)
     */
    private fun startScanningLines() {
        // All three lines must be present, or none of them is animated.
        val line1 = findViewById<View>(R.id.scanning_line_1)
        val line2 = findViewById<View>(R.id.scanning_line_2)
        val line3 = findViewById<View>(R.id.scanning_line_3)

        if (line1 == null || line2 == null || line3 == null) {
            Log.w(TAG, "Scanning lines not found in layout")
            return
        }

        // The height is in pixels, and each line starts one full screen height below its resting
        // place.
        val screenHeight = resources.displayMetrics.heightPixels.toFloat()

        // Animate line 1 (medium speed)
        animateScanningLine(line1, screenHeight, 0, 4000L)

        // Animate line 2 (faster)
        animateScanningLine(line2, screenHeight, 1300, 4500L)

        // Animate line 3 (slower)
        animateScanningLine(line3, screenHeight, 2600, 4200L)

        Log.d(TAG, "✅ Scanning lines animation started")
    }

    /**
     * Animate a single scanning line from bottom to top
     */
    private fun animateScanningLine(
        line: View,
        screenHeight: Float,
        startDelay: Long,
        duration: Long
    ) {
        // The position is reset inside the posted runnable, not before it, so a line keeps its
        // layout position while its first delay runs out.
        handler.postDelayed({
            // Set starting position (bottom of screen)
            line.translationY = screenHeight

            // Animate to top
            line.animate()
                .translationY(-100f) // Go slightly above top edge
                .setDuration(duration)
                .setInterpolator(LinearInterpolator())
                .withEndAction {
                    // Restart the animation
                    animateScanningLine(line, screenHeight, 0, duration)
                }
                .start()
        }, startDelay)
    }

    /**
     * Every path leaves lastAccessibilityCheckTime alone except the prompt path, and the
     * MetaTrader launcher also sets it. For example, if the user returns from MetaTrader and
     * onResume runs 2000 ms later, the difference is under 10000 and the check is skipped.
     */
    private fun checkAccessibilityWithCooldown() {
        val currentTime = System.currentTimeMillis()
        // If the stored time is in the future (the clock moved back), the difference is negative
        // and counts as still in cooldown.
        val timeSinceLastCheck = currentTime - lastAccessibilityCheckTime

        Log.d(TAG, "Accessibility check - Time since last: ${timeSinceLastCheck}ms")

        // If we've checked within the last 10 seconds, skip
        if (timeSinceLastCheck < 10000) {
            Log.d(TAG, "Skipping accessibility check - still in cooldown period")
            return
        }

        // Check if accessibility service is enabled
        if (!isAccessibilityServiceEnabled()) {
            // Only prompt if we haven't prompted before
            if (!hasPromptedForAccessibility) {
                // The prompt opens system settings, and the flag and time are only written after
                // that call, within the same main-thread turn.
                Log.d(TAG, "First time prompting for accessibility")
                promptEnableAccessibilityService()
                hasPromptedForAccessibility = true
                lastAccessibilityCheckTime = currentTime
            } else {
                Log.d(TAG, "Already prompted for accessibility before - skipping")
            }
        } else {
            Log.d(TAG, "Accessibility service is enabled")
        }
    }

    /**
     * Mirrors the live system permission into preferences, so the overlayPermissionGranted getter
     * used elsewhere reflects the state at the last refresh.
     */
    private fun updateOverlayPermissionStatus() {
        overlayPermissionGranted = Settings.canDrawOverlays(this)
        Log.d(TAG, "Overlay permission status updated: $overlayPermissionGranted")
    }

    /**
     * If any lookup throws, the remaining fields stay null and a toast reports the error. Every
     * later use reaches these fields through safe calls, so a missing view disables its feature
     * instead of crashing.
     */
    private fun initializeUI() {
        try {
            // Initialize all UI components
            bottomNavigationView = findViewById(R.id.bottom_navigation)
            startButton = findViewById(R.id.start_button)
            btnStartText = findViewById(R.id.btnStartText)
            btnStartIcon = findViewById(R.id.btnStartIcon)
            symbolsButton = findViewById(R.id.symbols_button)
            deleteButton = findViewById(R.id.delete_button)
            eaSelectionCard = findViewById(R.id.ea_selection_card)
            addRobotButton = findViewById(R.id.add_robot_button)
            robotAvatar = findViewById(R.id.robot_avatar)
            robotIcon = findViewById(R.id.robot_icon)
            eaNameText = findViewById(R.id.ea_name_text)
            productNameHeader = findViewById(R.id.product_name_header)
            headerCard = findViewById(R.id.header_card)
            ownerNameText = findViewById(R.id.owner_name_text)

            // Subscription warning UI
            subscriptionWarningCard = findViewById(R.id.subscription_warning_card)
            subscriptionWarningText = findViewById(R.id.subscription_warning_text)
            subscribeButton = findViewById(R.id.subscribe_now_button)

            // Smoke glow effect view
            smokeGlowView = findViewById(R.id.smoke_glow_effect)

            // Set bottom navigation current selection
            bottomNavigationView?.selectedItemId = R.id.nav_home

            Log.d(
                TAG,
                "UI initialized - btnStartText: ${btnStartText != null}, btnStartIcon: ${btnStartIcon != null}"
            )

        } catch (e: Exception) {
            Log.e(TAG, "Error initializing UI: ${e.message}", e)
            Toast.makeText(this, "Error loading UI: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Priority is the mentor name, then the user name, then a placeholder; an empty string is
     * treated the same as null.
     */
    private fun updateOwnerNameDisplay() {
        val displayName = when {
            !mentorUsername.isNullOrEmpty() -> mentorUsername
            !userName.isNullOrEmpty() -> userName
            else -> "OWNER NAME"
        }

        // Kotlin's uppercase() uses invariant locale rules, so the result does not depend on the
        // device language.
        ownerNameText?.text = displayName?.uppercase()
        Log.d(TAG, "Owner name updated to: $displayName")
    }

    /**
     * Builds a two-state tint: checked items get the theme primary, and unchecked items get the
     * same colour passed through ThemeHelper.adjustColorAlpha with 0.65.
     */
    private fun createBottomNavIconTint(primaryColor: Int): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),    // checked
            intArrayOf(-android.R.attr.state_checked)    // unchecked
        )

        // The colours pair with the states by index. The checked state is listed first, and the
        // first matching state wins.
        val colors = intArrayOf(
            primaryColor,                               // icon color when checked (theme primary)
            ThemeHelper.adjustColorAlpha(primaryColor, 0.65f)       // icon color when unchecked (muted version)
        )

        return ColorStateList(states, colors)
    }

    /**
     * Both states are white, so the item labels look the same whether or not they are selected;
     * only the icons show the selection.
     */
    private fun createBottomNavTextTint(): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),   // checked
            intArrayOf(-android.R.attr.state_checked)   // unchecked
        )

        val colors = intArrayOf(Color.WHITE, Color.WHITE) // Must contain 2 values

        return ColorStateList(states, colors)
    }


    /**
     * Runs in onCreate and again in every onResume, so a theme changed on another screen shows up
     * when the user comes back. The start button is re-themed here even while the service runs,
     * and the red STOP colour only returns when updateServiceStatus runs 500 ms later.
     */
    private fun applyTheme() {
        ThemeHelper.getSavedTheme(this)

        // Apply theme to main activity and container
        val container = findViewById<View>(R.id.main)
        ThemeHelper.applyThemeToActivity(this, container)

        // Apply theme to header card via ThemeHelper
        val headerCard = findViewById<CardView>(R.id.header_card)
        headerCard?.let {
            ThemeHelper.applyThemeToHeaderCard(this, it)

            // Update overlay backgrounds to match theme
            val internalContainer = it.getChildAt(0) as? FrameLayout
            internalContainer?.let { headerFrame ->
                val headerBackground = headerFrame.findViewById<View>(R.id.header_background)
                headerBackground?.background = ThemeHelper.createHeaderCardGradient(this)

                val textOverlay = headerFrame.findViewById<View>(R.id.text_overlay_gradient)
                textOverlay?.background = ThemeHelper.createTextOverlayGradient(this)

                val vignetteOverlay = headerFrame.findViewById<View>(R.id.vignette_overlay)
                vignetteOverlay?.background = ThemeHelper.createVignetteOverlay(this)
            }
        }

        // Apply theme to buttons and cards
        startButton?.let { ThemeHelper.applyThemeToButton(this, it) }
        symbolsButton?.let { ThemeHelper.applyThemeToCard(this, it, true) }
        deleteButton?.let { ThemeHelper.applyThemeToCard(this, it, true) }
        eaSelectionCard?.let { ThemeHelper.applyThemeToButton(this, it) }
        addRobotButton?.let { ThemeHelper.applyThemeToButton(this, it) }

        // The centred add button is looked up here rather than kept in a field, so it is themed on
        // every applyTheme call like the others.
        val centeredAddRobotButton =
            findViewById<CardView>(R.id.add_robot_button_centered)
        centeredAddRobotButton?.let { ThemeHelper.applyThemeToButton(this, it) }

        // Apply theme to bottom navigation
        bottomNavigationView?.let {
            ThemeHelper.applyThemeToBottomNav(this, it)
            val primaryColor = ThemeHelper.getThemeColor(this, "primary")
            // Setting a custom tint after applyThemeToBottomNav overrides any icon tint that call
            // may have set.
            it.itemIconTintList = createBottomNavIconTint(primaryColor)  // Icon colors
            it.setItemTextColor(createBottomNavTextTint())               // Text colors
        }

        // Apply theme to other text elements
        productNameHeader?.setTextColor(Color.parseColor("#FFFFFF"))
        eaNameText?.setTextColor(ThemeHelper.getThemeColor(this, "text_primary"))
        eaDaysLeftText?.setTextColor(ThemeHelper.getThemeColor(this, "text_secondary"))
        ownerNameText?.setTextColor(Color.parseColor("#FFFFFF"))

        // Apply strong smoke glow to the smoke glow view
        smokeGlowView?.let {
            try {
                // This rebuilds all three gradient layers from the current theme and replaces the
                // stored drawable references each time.
                applyStrongSmokeGlow(it)
                it.visibility = View.VISIBLE
                it.alpha = 0.78f
            } catch (e: Exception) {
                Log.e(TAG, "Error applying strong smoke glow: ${e.message}", e)
            }
        }
    }

    private var eaDaysLeftText: TextView? = null

    /**
     * The order is: refresh the permission, apply the theme, maybe prompt for accessibility, then
     * refresh service and subscription state 500 ms later, then register the receiver.
     */
    override fun onResume() {
        super.onResume()

        Log.d(TAG, "onResume called")

        // Update overlay permission status
        updateOverlayPermissionStatus()

        // Apply theme to ensure current theme is maintained
        applyTheme()

        // Only check accessibility if not in cooldown
        checkAccessibilityWithCooldown()

        // Update service status
        handler.postDelayed({
            // The delay gives a service started or stopped on another screen time to appear in or
            // leave the running-services list before the button state is set.
            updateServiceStatus()
            checkLicenseSubscriptionRequirements()
        }, 500)

        // Paired with onPause, so registration and unregistration alternate and the receiver is
        // never registered twice.
        registerSignalReceiver()
    }

    override fun onPause() {
        super.onPause()
        unregisterSignalReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels product loading, image decoding and update checks that are still in flight, so
        // they never touch views after destruction.
        coroutineScope.cancel()
        // Ends the divider and scan-line loops; a cancelled line skips its end action.
        listOf(R.id.scanning_line_1, R.id.scanning_line_2, R.id.scanning_line_3)
            .forEach { findViewById<View>(it)?.animate()?.cancel() }
        // Passing null removes every runnable and message on the shared handler: the divider loop,
        // pending scan-line restarts, delayed status refreshes and auto-start. forceShowSmokeGlow
        // posts on its own Handler, so this call does not reach that one.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both outcomes start the service if it is not running. A denial first turns
        // isFloatingIconEnabled off, so startSignalService skips the overlay check instead of
        // sending the user back to the settings screen.
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            Log.d(TAG, "Overlay permission result received")
            // Waits 500 ms before re-reading the permission, then refreshes the stored flag before
            // branching on it.
            handler.postDelayed({
                updateOverlayPermissionStatus()
                Log.d(TAG, "Overlay permission status: $overlayPermissionGranted")

                if (overlayPermissionGranted) {
                    Toast.makeText(this, "✅ Draw on Top permission granted!", Toast.LENGTH_SHORT).show()
                    // Start the service if it isn't running
                    if (!isServiceRunning("SignalListenerService")) {
                        startSignalService()
                    }
                } else {
                    Toast.makeText(this, "❌ Draw on Top permission denied. Floating icon will not work.", Toast.LENGTH_LONG).show()
                    // Set flag to not start floating icon
                    isFloatingIconEnabled = false

                    // Still start service without floating icon
                    if (!isServiceRunning("SignalListenerService")) {
                        startSignalService()
                    }
                }
            }, 500)
        }
    }

    private fun registerSignalReceiver() {
        try {
            // Listens for the same action that updateLastSignalInfo re-broadcasts, which is why
            // that method guards against its own echo.
            val filter = IntentFilter(SignalListenerService.ACTION_SIGNAL_UPDATE)
            ContextCompat.registerReceiver(
                this,
                signalUpdateReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error registering signal receiver: ${e.message}")
        }
    }

    private fun unregisterSignalReceiver() {
        try {
            // unregisterReceiver throws if the receiver is not registered; that exception is
            // caught and logged.
            unregisterReceiver(signalUpdateReceiver)
        } catch (e: Exception) {
            Log.e(TAG, "Error unregistering signal receiver: ${e.message}")
        }
    }

    /**
     * FEEDBACK_ALL_MASK returns enabled services of every feedback type. A service counts as
     * enabled when its id contains the given class name as a substring.
     */
    private fun isAccessibilityServiceEnabled(): Boolean {
        val accessibilityManager = getSystemService(Context.ACCESSIBILITY_SERVICE) as
                AccessibilityManager
        val enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(
            android.accessibilityservice.AccessibilityServiceInfo.FEEDBACK_ALL_MASK
        )
        return enabledServices.any { it.id.contains("TradingAccessibilityService") }
    }

    /**
     * Opens the general accessibility settings list, not a page for this app; the user has to find
     * the service there.
     */
    private fun promptEnableAccessibilityService() {
        Toast.makeText(
            this, "Please enable accessibility service for this app",
            Toast.LENGTH_LONG
        ).show()
        startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    private fun setupClickListeners() {
        // The running check is done at click time rather than read from the button label, so a
        // service that stopped on its own is started again on the next tap.
        startButton?.setOnClickListener {
            if (isServiceRunning("SignalListenerService")) {
                stopSignalService()
            } else {
                startSignalService()
            }
        }

        // Passes the product fields as they stand now. Before the product response arrives,
        // PRODUCT_ID is 0 and PRODUCT_IMAGE may be null.
        symbolsButton?.setOnClickListener {
            try {
                val intent = Intent(this, PairsActivity::class.java)
                intent.putExtra("PRODUCT_ID", productId)
                intent.putExtra("API_CODE", apiCode)
                intent.putExtra("LICENSE_KEY", licenseKey)
                intent.putExtra("PRODUCT_NAME", productName)
                intent.putExtra("PRODUCT_IMAGE", productImagePath)
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "Pairs activity not available", Toast.LENGTH_SHORT).show()
            }
        }

        // Opens license management with a plain startActivity, so a RESULT_OK from it does not
        // reload the license here; only onResume's service and subscription refresh runs.
        deleteButton?.setOnClickListener {
            val intent = Intent(this, ManageLicensesActivity::class.java)
            startActivity(intent)
        }

        eaSelectionCard?.setOnClickListener {
            Toast.makeText(this, "EA Selected", Toast.LENGTH_SHORT).show()
        }

        // Goes through manageLicensesActivityLauncher, so returning with RESULT_OK reloads the
        // license and re-checks the subscription.
        addRobotButton?.setOnClickListener {
            try {
                val intent = Intent(this, ManageLicensesActivity::class.java)
                manageLicensesActivityLauncher.launch(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "Manage licenses not available", Toast.LENGTH_SHORT).show()
            }
        }

        // Add listener for centered add robot button
        val centeredAddRobotButton =
            findViewById<CardView>(R.id.add_robot_button_centered)
        // Behaves the same as the add robot button.
        centeredAddRobotButton?.setOnClickListener {
            try {
                val intent = Intent(this, ManageLicensesActivity::class.java)
                manageLicensesActivityLauncher.launch(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "Manage licenses not available", Toast.LENGTH_SHORT).show()
            }
        }

        // Bottom Navigation setup
        bottomNavigationView?.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Every known item returns true, so the bar shows it as selected. MetaTrader is
                // launched through its launcher so that the return restarts the accessibility
                // cooldown.
                R.id.nav_home -> {
                    Toast.makeText(this, "Home", Toast.LENGTH_SHORT).show()
                    true
                }
                R.id.nav_metatrader -> {
                    try {
                        val intent = Intent(this, MetaTraderActivity::class.java)
                        metatraderActivityLauncher.launch(intent)
                    } catch (e: Exception) {
                        Toast.makeText(this, "MetaTrader not available", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                R.id.nav_profile -> {
                    try {
                        val intent = Intent(this, ProfileActivity::class.java)
                        startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(this, "Profile not available", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                R.id.nav_help -> {
                    try {
                        val intent = Intent(this, HelpActivity::class.java)
                        startActivity(intent)
                    } catch (e: Exception) {
                        // If HelpActivity cannot be started, the user only sees a toast that says
                        // "Help".
                        Toast.makeText(this, "Help", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                else -> false
            }
        }

    }

    /**
     * Check if the current license requires subscription and if user has active subscription
     */
    private fun checkLicenseSubscriptionRequirements() {
        // Reads the key from LicenseValidator, not the licenseKey field, so a key that only came
        // from the login preferences is not checked here.
        val licenseKey = licenseValidator.getActiveLicenseKey()

        if (licenseKey.isNullOrEmpty()) {
            Log.d(TAG, "No active license key found")
            requiresSubscription = false
            updateSubscriptionWarningUI(requiresSub = false, hasActiveSub = false)
            return
        }

        // Get license details
        val licenseDetails = licenseValidator.getLicenseDetails(licenseKey)
        // A missing details map, a missing entry or a non-Boolean value all count as not requiring
        // a subscription.
        requiresSubscription = licenseDetails?.get("requiresSubscription") as? Boolean ?: false

        Log.d(TAG, "License requires subscription: $requiresSubscription")

        // There are three outcomes: no subscription needed, needed and active, or needed and
        // missing. Only the last one shows the warning and disables the start button.
        if (requiresSubscription) {
            // Check if user has active subscription
            val hasActiveSub = subscriptionManager.hasActiveSubscription()
            Log.d(TAG, "Has active app subscription: $hasActiveSub")

            if (!hasActiveSub) {
                updateSubscriptionWarningUI(requiresSub = true, hasActiveSub = false)
            } else {
                updateSubscriptionWarningUI(requiresSub = true, hasActiveSub = true)
            }
        } else {
            // hasActiveSub is passed as true here, but updateSubscriptionWarningUI returns before
            // reading it whenever requiresSub is false.
            updateSubscriptionWarningUI(requiresSub = false, hasActiveSub = true)
        }
    }

    /**
     * Update UI based on subscription status
     */
    private fun updateSubscriptionWarningUI(requiresSub: Boolean, hasActiveSub: Boolean) {
        // Both early paths re-enable and fully show the start button, undoing an earlier disabled
        // state.
        if (!requiresSub) {
            // Hide warning if license doesn't require subscription
            subscriptionWarningCard?.visibility = View.GONE
            startButton?.isEnabled = true
            startButton?.alpha = 1.0f
            return
        }

        if (hasActiveSub) {
            // Hide warning and enable button if subscription is active
            subscriptionWarningCard?.visibility = View.GONE
            startButton?.isEnabled = true
            startButton?.alpha = 1.0f

            // Show active subscription info
            val daysRemaining = subscriptionManager.getDaysRemaining()
            Toast.makeText(
                this,
                "App subscription active (${daysRemaining} days remaining)",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // Show warning and disable button
            subscriptionWarningCard?.visibility = View.VISIBLE
            subscriptionWarningText?.text =
                "⚠️ This license requires an active app subscription.\n" +
                        "Subscribe to activate this robot."

            // Disable start button
            startButton?.isEnabled = false
            startButton?.alpha = 0.5f

            // Set up subscribe button click listener
            subscribeButton?.setOnClickListener {
                openSubscriptionActivity()
            }
        }
    }

    private fun openSubscriptionActivity() {
        try {
            val intent = Intent(this, SubscriptionActivity::class.java)
            // Pass license key if available
            intent.putExtra("license_key", licenseValidator.getActiveLicenseKey())
            intent.putExtra("from_license", false) // Direct subscription
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Error opening subscription activity", e)
            Toast.makeText(this, "Subscription activity not available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Chooses where the license key comes from, fills apiCode, productName, userName and
     * mentorUsername, shows or hides the licensed sections, and then starts the product lookup and
     * the subscription check.
     */
    private fun loadLicenseAndProductInfo() {
        val sharedPrefs = getSharedPreferences("EA_NEXUS_PREFS", Context.MODE_PRIVATE)
        val isLoggedIn = sharedPrefs.getBoolean("is_logged_in", false)
        val isActivated = sharedPrefs.getBoolean("email_activated", false)

        // If user logged in from WelcomeActivity, get stored license key
        if (isLoggedIn && isActivated) {
            Log.d(TAG, "User logged in from WelcomeActivity with activated email")
            licenseKey = sharedPrefs.getString("license_key", null)
        } else {
            // Otherwise, get active license from validator
            licenseKey = licenseValidator.getActiveLicenseKey()
        }

        // Extract info from license details
        if (!licenseKey.isNullOrEmpty()) {
            // The !! is backed by the non-empty check just above, since the field is not changed
            // in between.
            val licenseDetails = licenseValidator.getLicenseDetails(licenseKey!!)

            // Prioritize licenseDetails over defaults
            if (licenseDetails != null) {
                // Get all info from licenseDetails
                apiCode = licenseDetails["apiCode"] as? String
                // A missing or non-String product name falls back to the fixed default name.
                productName = licenseDetails["productName"] as? String ?: "Private Wealth Ghost EA"
                userName = licenseDetails["userName"] as? String
                mentorUsername = licenseDetails["mentorUsername"] as? String

                Log.d(TAG, "Extracted info - userName: $userName, mentorUsername: $mentorUsername")
            } else {
                // Fallback to validator only if license details unavailable
                apiCode = licenseValidator.getApiCode()
                productName = licenseValidator.getProductName() ?: "Private Wealth Ghost EA"
            }
        } else if (!isLoggedIn || !isActivated) {
            // Fallback for non-logged in users
            apiCode = licenseValidator.getApiCode()
            productName = licenseValidator.getProductName() ?: "Private Wealth Ghost EA"
        }

        // Either a key or an API code is enough to count as licensed.
        val hasActiveLicense = !licenseKey.isNullOrEmpty() || !apiCode.isNullOrEmpty()

        // Update UI based on license status
        updateUIVisibility(hasActiveLicense)

        if (hasActiveLicense) {
            // Set product name to EA name and header
            eaNameText?.text = productName
            productNameHeader?.text = productName

            // Set days left
            eaDaysLeftText?.text = "$daysLeft days left"

            // Update owner name display
            updateOwnerNameDisplay()

            // Load product images and details
            val activeLicenseKey = licenseKey
            // A license key is preferred over the API code for the product lookup, and only one of
            // the two lookups is started.
            if (!activeLicenseKey.isNullOrEmpty()) {
                loadProductDetailsByLicense(activeLicenseKey)
            } else if (!apiCode.isNullOrEmpty()) {
                loadProductDetailsByApiCode(apiCode!!)
            }

            // Check subscription requirements
            checkLicenseSubscriptionRequirements()
        } else {
            // Hide subscription warning if no license
            updateSubscriptionWarningUI(requiresSub = false, hasActiveSub = false)
        }
    }

    /**
     * Each licensed section gets the same visibility, and the no-license container gets the
     * opposite, so exactly one of the two states is visible.
     */
    private fun updateUIVisibility(hasActiveLicense: Boolean) {
        val headerVisibility = if (hasActiveLicense) View.VISIBLE else View.GONE
        val noLicenseVisibility = if (hasActiveLicense) View.GONE else View.VISIBLE

        // Show/hide header first
        headerCard?.visibility = headerVisibility

        // Show/hide ACTIONS section (only when license active)
        val actionsTitle = findViewById<TextView>(R.id.actions_title)
        val actionButtonsContainer = findViewById<LinearLayout>(R.id.action_buttons_container)
        actionsTitle?.visibility = headerVisibility
        actionButtonsContainer?.visibility = headerVisibility

        // Show/hide SELECT EA section (only when license active)
        val selectEaTitle = findViewById<TextView>(R.id.select_ea_title)
        eaSelectionCard?.visibility = headerVisibility
        selectEaTitle?.visibility = headerVisibility

        // Show/hide ADD ROBOT button (only when license active)
        addRobotButton?.visibility = headerVisibility

        // Show/hide no license state (when no active license)
        val noLicenseContainer = findViewById<View>(R.id.no_license_container)
        noLicenseContainer?.visibility = noLicenseVisibility
    }

    private fun loadProductDetailsByLicense(licenseKey: String) {
        Log.d(TAG, "Loading product details by license key")

        // Runs on the main dispatcher, and any exception from the suspend call is caught and falls
        // back to the default image.
        coroutineScope.launch {
            try {
                val response = apiHelper.getProductImagesByLicense(licenseKey)

                when (response) {
                    is ApiResponse.Success -> {
                        val productImages = response.data
                        // A successful response whose data is not a ProductImagesResponse changes
                        // nothing, and neither does any other ApiResponse kind. The current name
                        // and image stay.
                        if (productImages is ProductImagesResponse) {
                            updateProductInfo(productImages)
                        }
                    }
                    is ApiResponse.Error -> {
                        Log.e(TAG, "Error loading product images: ${response.message}")
                        loadDefaultProductImage()
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception loading product images by license", e)
                loadDefaultProductImage()
            }
        }
    }

    private fun loadProductDetailsByApiCode(apiCode: String) {
        Log.d(TAG, "Loading product details by API code: $apiCode")

        // Same flow as the license-key lookup, but keyed by API code.
        coroutineScope.launch {
            try {
                val response = apiHelper.getProductImagesByApiCode(apiCode)

                when (response) {
                    is ApiResponse.Success -> {
                        val productImages = response.data
                        if (productImages is ProductImagesResponse) {
                            updateProductInfo(productImages)
                        }
                    }
                    is ApiResponse.Error -> {
                        Log.e(TAG, "Error loading product images: ${response.message}")
                        loadDefaultProductImage()
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception loading product images by API code", e)
                loadDefaultProductImage()
            }
        }
    }

    /**
     * For example, "/a.png" becomes BASE_URL plus "assets/uploads/products/a.png", and
     * "assets/uploads/products/a.png" becomes BASE_URL plus that path. Null or empty input returns
     * null.
     */
    private fun constructImagePath(imageUrl: String?): String? {
        if (imageUrl.isNullOrEmpty()) return null

        // If it's already a full URL, return it as-is
        if (imageUrl.startsWith("http")) {
            return imageUrl
        }

        // Remove leading slash if present
        val cleanPath = if (imageUrl.startsWith("/")) {
            imageUrl.substring(1)
        } else {
            imageUrl
        }

        // Check if path already contains the upload directory
        return if (cleanPath.contains("assets/uploads/products")) {
            "$BASE_URL$cleanPath"
        } else {
            "${BASE_URL}assets/uploads/products/$cleanPath"
        }
    }

    /**
     * Stores the product fields, then updates the texts and image paths on the main thread and
     * starts the image load.
     */
    private suspend fun updateProductInfo(productImages: ProductImagesResponse) {
        Log.d(TAG, "Updating product info: ${productImages.productName}")

        // Update product information
        productId = productImages.productId ?: 0
        // The name falls back first to the name already held and then to the fixed default, so a
        // response without a name keeps the current title.
        productName = productImages.productName ?: productName ?: "Private Wealth Ghost EA"
        productDescription = productImages.productDescription
        productImageUrl = productImages.mainImage
        productLogoUrl = productImages.logo
        productPlatform = productImages.platform ?: "MT5"

        // Update UI on main thread
        withContext(Dispatchers.Main) {
            // Update EA name and days left in the card
            eaNameText?.text = productName
            productNameHeader?.text = productName
            eaDaysLeftText?.text = "$daysLeft days left"

            // The paths are built from the raw response values, and a missing main image leads
            // loadProductImages to fall back to the default image.
            productImagePath = constructImagePath(productImages.mainImage)
            productLogoPath = constructImagePath(productImages.logo)

            // Load image into ImageView
            loadProductImages()
        }
    }

    /**
     * Glide's submit().get() blocks until the image is decoded, so that part runs on IO while the
     * view updates stay on Main.
     */
    private fun loadProductImages() {
        // Load product image into robot avatar
        coroutineScope.launch(Dispatchers.Main) {
            if (productImagePath.isNullOrEmpty()) {
                loadDefaultProductImage()
                return@launch
            }
            try {
                val bitmap = withContext(Dispatchers.IO) {
                    Glide.with(this@MainActivity)
                        .asBitmap()
                        .load(productImagePath)
                        .submit()
                        .get()
                }

                productBitmap = bitmap

                // The same bitmap is shown in both the large avatar and the small icon.
                if (bitmap != null) {
                    robotAvatar?.setImageBitmap(bitmap)
                    robotIcon?.setImageBitmap(bitmap)
                    Log.d(TAG, "Product image loaded successfully")
                } else {
                    loadDefaultProductImage()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading product image", e)
                loadDefaultProductImage()
            }
        }
    }

    /**
     * The avatar loads a fixed remote picture and shows the local robot icon while loading and if
     * loading fails; the small icon always gets the local drawable.
     */
    private fun loadDefaultProductImage() {
        // Load default robot icon
        robotAvatar?.let {
            Glide.with(this)
                .load("https://neurosciencenews.com/files/2023/10/ai-walking-robot-neurosicnes.jpg")
                .placeholder(R.drawable.robot_icon)
                .error(R.drawable.robot_icon)
                .into(it)
        }

        robotIcon?.let {
            Glide.with(this)
                .load(R.drawable.robot_icon)
                .into(it)
        }
    }

    /**
     * Guards run in this order: a start already in progress, subscription, already running,
     * accessibility, and overlay permission. The first failing guard returns. The starting flag is
     * only set after the running check, so a subscription or already-running exit leaves it
     * untouched.
     */
    private fun startSignalService() {
        try {
            if (isServiceStarting) {
                Log.d(TAG, "Service is already starting, ignoring request")
                return
            }

            // Check subscription before starting
            val licenseKey = licenseValidator.getActiveLicenseKey()

            if (!licenseKey.isNullOrEmpty()) {
                val licenseDetails = licenseValidator.getLicenseDetails(licenseKey)
                val requiresSub = licenseDetails?.get("requiresSubscription") as? Boolean ?: false

                if (requiresSub) {
                    val hasActiveSub = subscriptionManager.hasActiveSubscription()

                    if (!hasActiveSub) {
                        Log.w(TAG, "Cannot start service: License requires active subscription")

                        // Show dialog to subscribe
                        AlertDialog.Builder(this)
                            .setTitle("Subscription Required")
                            .setMessage(
                                "This license requires an active app subscription to use.\n\n" +
                                        "Would you like to subscribe now?"
                            )
                            .setPositiveButton("Subscribe") { _, _ ->
                                openSubscriptionActivity()
                            }
                            .setNegativeButton("Cancel", null)
                            .show()

                        return
                    }
                }
            }

            // Check if service is already running
            if (isServiceRunning("SignalListenerService")) {
                Log.d(TAG, "SignalListenerService is already running")
                updateServiceStatus()
                return
            }

            isServiceStarting = true

            // Check accessibility service
            if (!isAccessibilityServiceEnabled()) {
                promptEnableAccessibilityService()
                isServiceStarting = false
                return
            }

            // Check overlay permission for floating icon
            if (isFloatingIconEnabled && !overlayPermissionGranted) {
                Toast.makeText(
                    this,
                    "⚠️ Please enable 'Draw on Top' permission for floating icon to work",
                    Toast.LENGTH_LONG
                ).show()
                requestOverlayPermission()
                isServiceStarting = false
                return
            }

            // Get API code and product name
            val finalApiCode = if (!licenseKey.isNullOrEmpty()) {
                val licenseDetails = licenseValidator.getLicenseDetails(licenseKey)
                licenseDetails?.get("apiCode") as? String ?: apiCode
            } else {
                apiCode
            }

            val finalProductName = productName ?: "Private Wealth Ghost EA"
            // An image path that has not loaded yet is sent as an empty string rather than null.
            val finalImagePath = productImagePath ?: ""

            Log.d(TAG, "Starting SignalListenerService")
            Log.d(TAG, "Product Name: $finalProductName")
            Log.d(TAG, "API Code: $finalApiCode")
            Log.d(TAG, "License Key present: ${!licenseKey.isNullOrEmpty()}")

            val serviceIntent = Intent(this, SignalListenerService::class.java).apply {
                putExtra("API_CODE", finalApiCode)
                putExtra("PRODUCT_ID", productId)
                putExtra("PRODUCT_NAME", finalProductName)
                putExtra("PRODUCT_IMAGE", finalImagePath)
                putExtra("PRODUCT_LOGO", productLogoPath)
                putExtra("PRODUCT_DESCRIPTION", productDescription)
                putExtra("PLATFORM", productPlatform)
                putExtra("LICENSE_KEY", licenseKey)
            }
            // Started as a foreground service; startForegroundService needs API 26 or higher.
            startForegroundService(serviceIntent)
            Toast.makeText(this, "Signal listener started", Toast.LENGTH_SHORT).show()

            // Start FloatingIconService if enabled and permission granted
            if (isFloatingIconEnabled && overlayPermissionGranted) {
                startFloatingIconService()
            }

            // The starting flag stays set for 1500 ms, so taps in that window are ignored while
            // the service comes up.
            handler.postDelayed({
                updateServiceStatus()
                isServiceStarting = false
            }, 1500)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to start service", e)
            Toast.makeText(this, "Failed to start service: ${e.message}", Toast.LENGTH_LONG).show()
            isServiceStarting = false
        }
    }

    private fun startFloatingIconService() {
        try {
            // Returns without starting a second copy if one is already reported as running; it
            // also re-checks the permission, because it can be reached only after the caller's own
            // check.
            if (isServiceRunning("FloatingIconService")) {
                Log.d(TAG, "FloatingIconService is already running")
                return
            }

            if (!overlayPermissionGranted) {
                Log.w(TAG, "Cannot start FloatingIconService: No overlay permission")
                return
            }

            Log.d(TAG, "Starting FloatingIconService")
            val floatingIntent = Intent(this, FloatingIconService::class.java).apply {
                putExtra("PRODUCT_NAME", productName)
                putExtra("PRODUCT_IMAGE", productImagePath)
                putExtra("PLATFORM", productPlatform)
                putExtra("LAST_SIGNAL", lastSignalInfo)
            }
            startForegroundService(floatingIntent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start FloatingIconService", e)
        }
    }

    /**
     * Stops both services whether or not they run, then clears the stopping flag and the last
     * signal 1500 ms later.
     */
    private fun stopSignalService() {
        try {
            if (isServiceStopping) {
                Log.d(TAG, "Service is already stopping, ignoring request")
                return
            }

            isServiceStopping = true

            Log.d(TAG, "Stopping SignalListenerService")

            // Stop both services
            stopService(Intent(this, SignalListenerService::class.java))
            stopService(Intent(this, FloatingIconService::class.java))

            Toast.makeText(this, "Signal listener stopped", Toast.LENGTH_SHORT).show()

            handler.postDelayed({
                updateServiceStatus()
                lastSignalInfo = "No signals yet"
                isServiceStopping = false
            }, 1500)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop service", e)
            Toast.makeText(this, "Failed to stop service: ${e.message}", Toast.LENGTH_LONG).show()
            isServiceStopping = false
        }
    }

    /**
     * Reads the running state from the system on every call instead of from the starting/stopping
     * flags, so the button shows the real state after any delay.
     */
    private fun updateServiceStatus() {
        val isRunning = isServiceRunning("SignalListenerService")

        Log.d(TAG, "updateServiceStatus - Service running: $isRunning")

        try {
            if (isRunning) {
                // Service is running
                btnStartText?.text = "STOP"
                btnStartIcon?.setImageResource(android.R.drawable.ic_media_pause)
                // Apply red color for stop state
                startButton?.setCardBackgroundColor(getColor(R.color.red_button))
                Log.d(TAG, "✅ Button state: STOP (service running)")
            } else {
                // Service is stopped
                btnStartText?.text = "START"
                btnStartIcon?.setImageResource(android.R.drawable.ic_media_play)
                // Reset to current theme color
                startButton?.let {
                    ThemeHelper.applyThemeToButton(this, it)
                }
                Log.d(TAG, "✅ Button state: START (service stopped)")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error updating service status: ${e.message}", e)
        }
    }

    private fun updateLastSignalInfo(signalInfo: String) {
        // The re-broadcast below uses the same action this activity listens for, so it can come
        // back to the receiver. The second pass finds the text unchanged and returns.
        if (signalInfo == lastSignalInfo) return // our own relay coming back: stop the loop
        lastSignalInfo = signalInfo

        // If FloatingIconService is running, update it via broadcast
        if (isServiceRunning("FloatingIconService")) {
            val intent = Intent(SignalListenerService.ACTION_SIGNAL_UPDATE).apply {
                putExtra(SignalListenerService.EXTRA_SIGNAL_INFO, lastSignalInfo)
            }
            sendBroadcast(intent)
        }
    }

    /**
     * Matches by substring of the class name, so any running service whose class name contains the
     * text counts. From Android 8.0 on, getRunningServices reports only this app's own services. A
     * lookup error counts as not running.
     */
    private fun isServiceRunning(serviceName: String): Boolean {
        try {
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.className.contains(serviceName)) {
                    return true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking if service is running: ${e.message}")
        }
        return false
    }

    /**
     * Returns false instead of throwing if the settings query fails.
     */
    private fun canDrawOverlays(): Boolean {
        return try {
            Settings.canDrawOverlays(this)
        } catch (e: Exception) {
            Log.e(TAG, "Error checking overlay permission", e)
            false
        }
    }

    /**
     * Opens the overlay settings page for this package; the answer arrives in onActivityResult
     * under OVERLAY_PERMISSION_REQUEST_CODE.
     */
    private fun requestOverlayPermission() {
        try {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName")
            )
            startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE)
            Toast.makeText(
                this,
                "⚠️ Please enable 'Draw on Top' permission for floating icon to work",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            Log.e(TAG, "Error requesting overlay permission", e)
            Toast.makeText(
                this,
                "Please enable 'Draw on Top' permission in app settings manually",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * forceCheck only controls the toasts for no update and for errors; an available update always
     * shows the dialog.
     */
    private fun checkForAppUpdates(forceCheck: Boolean = false) {
        coroutineScope.launch {
            try {
                Log.d(TAG, "Checking for app updates...")
                // The when covers the three result kinds handled here; an exception from the check
                // is logged without any toast.
                when (val result = versionManager.checkForUpdates(apiService, forceCheck)) {
                    is UpdateCheckResult.UpdateAvailable -> {
                        Log.d(TAG, "Update available: ${result.versionInfo.latestVersion}")
                        showUpdateDialog(result.versionInfo)
                    }
                    is UpdateCheckResult.NoUpdateNeeded -> {
                        if (forceCheck) {
                            runOnUiThread {
                                Toast.makeText(
                                    this@MainActivity,
                                    "You're running the latest version!",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        Log.d(TAG, "No update needed")
                    }
                    is UpdateCheckResult.Error -> {
                        Log.e(TAG, "Error checking for updates: ${result.message}")
                        if (forceCheck) {
                            runOnUiThread {
                                Toast.makeText(
                                    this@MainActivity,
                                    "Couldn't check for updates",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception checking for updates", e)
            }
        }
    }

    /**
     * The dialog is shown through runOnUiThread even though the caller already runs on Main.
     */
    private fun showUpdateDialog(versionInfo: VersionResponse) {
        runOnUiThread {
            versionManager.showUpdateDialog(
                versionInfo = versionInfo,
                onUpdateNow = {
                    versionManager.downloadAndInstallUpdate(this, versionInfo)
                },
                onUpdateLater = {
                    Log.d(TAG, "User chose update later")
                },
                onRemindLater = {
                    Log.d(TAG, "User chose remind later")
                }
            )
        }
    }

    /**
     * Clears a skipped version first, so the manual check can offer a version the user skipped
     * before.
     */
    fun manualCheckForUpdates() {
        versionManager.clearSkippedVersion()
        Toast.makeText(this, "Checking for updates...", Toast.LENGTH_SHORT).show()
        checkForAppUpdates(true)
    }

    /**
     * Builds three stacked radial ovals from the theme colours, with a soft white halo at the
     * back, a mid glow, and a dark core on top. It sets the result as the view background and
     * forces the view visible at 0.78 alpha.
     */
    private fun applyStrongSmokeGlow(view: View) {
        val theme = ThemeHelper.getSavedTheme(this)

        // Prepare VIVID and DEEP colors
        val primaryColor = Color.parseColor(theme.primaryColor)
        val accentColor = Color.parseColor(theme.accentColor)

        val vividPrimary = ensureVividColor(primaryColor)
        val vividAccent = ensureVividColor(accentColor)

        // Mix stronger accent into glow
        val vividGlow = ensureVividColor(mixColors(vividPrimary, vividAccent, 0.55f))

        // darker tones for the FIRST stop so center is darker
        val deepPrimary = ThemeHelper.adjustColorBrightness(vividPrimary, 0.35f)
        val deepGlow = ThemeHelper.adjustColorBrightness(vividPrimary, 0.55f)

        // Gradient radii
        val outerR = resources.displayMetrics.density * 320f
        val midR   = resources.displayMetrics.density * 290f
        val innerR = resources.displayMetrics.density * 220f

        // OUTER (white very soft)
        val outer = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            gradientType = GradientDrawable.RADIAL_GRADIENT

            // The outer halo fades from white at alpha 25 (0.10 × 255 = 25.5, truncated) to
            // transparent.
            colors = intArrayOf(
                withAlpha(Color.WHITE, 0.10f),
                Color.TRANSPARENT
            )
            gradientRadius = outerR
        }

        // MIDDLE (vividGlow with falloff)
        val middle = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            gradientType = GradientDrawable.RADIAL_GRADIENT
            // The stops fall from alpha 178 to 107, then 40, then transparent (0.70, 0.42 and 0.16
            // of 255, each truncated).
            colors = intArrayOf(
                withAlpha(vividGlow, 0.70f),
                withAlpha(vividGlow, 0.42f),
                withAlpha(vividGlow, 0.16f),
                Color.TRANSPARENT
            )
            gradientRadius = midR
        }

        // INNER (CORE): FIRST stop is deep (so center is dark) and second stop is stronger
        val inner = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            gradientType = GradientDrawable.RADIAL_GRADIENT
            // The first stop is the darkest, so the core reads as a dark centre ringed by brighter
            // glow.
            colors = intArrayOf(
                withAlpha(deepPrimary, 1.00f),
                withAlpha(deepGlow, 1.00f),
                withAlpha(vividGlow, 0.68f),
                Color.TRANSPARENT
            )
            gradientRadius = innerR
        }

        // COMBINE with insets
        val layered = LayerDrawable(arrayOf(outer, middle, inner))
        val middleInset = (resources.displayMetrics.density * 10f).toInt()
        val innerInset = (resources.displayMetrics.density * 34f).toInt()
        // Insets shrink the middle oval by 10 dp and the inner oval by 34 dp on every side; at
        // density 3 that is 30 px and 102 px. Layer 0 fills the whole view.
        layered.setLayerInset(1, middleInset, middleInset, middleInset, middleInset)
        layered.setLayerInset(2, innerInset, innerInset, innerInset, innerInset)

        smokeOuter = outer
        smokeMiddle = middle
        smokeInner = inner
        smokeLayerDrawable = layered

        view.background = layered
        view.visibility = View.VISIBLE
        view.alpha = 0.78f

        Log.d(TAG, "Dark-center smoke glow applied: ${theme.primaryColor}")
    }

    /**
     * Posts on a new Handler instead of the shared one, 500 ms after onCreate. It rebuilds the
     * glow that applyTheme already set, or shows a toast if the view is missing.
     */
    private fun forceShowSmokeGlow() {
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                val smokeGlow = findViewById<View>(R.id.smoke_glow_effect)

                if (smokeGlow == null) {
                    Log.e(TAG, "❌ Smoke glow view NOT FOUND in layout!")
                    Toast.makeText(this, "Smoke view missing", Toast.LENGTH_SHORT).show()
                    return@postDelayed
                }

                Log.d(TAG, "✅ Smoke glow view found!")

                // FORCE IT VISIBLE
                smokeGlow.visibility = View.VISIBLE
                smokeGlow.alpha = 0.78f

                // APPLY THE EFFECT
                applyStrongSmokeGlow(smokeGlow)

                Log.d(TAG, "✅ Smoke glow applied successfully!")

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error with smoke glow: ${e.message}", e)
                Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }, 500) // wait half second for layout
    }



    // Helper function
    private fun withAlpha(color: Int, alpha01: Float): Int {
        // Any incoming alpha is discarded and the factor is clamped to 0..1 and truncated. For
        // example, 0.5 gives 127 and 1.5 gives 255.
        val a = (alpha01.coerceIn(0f, 1f) * 255).toInt()
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return Color.argb(a, r, g, b)
    }

    /**
     * Mix two colors with optional weight for second color (0f => all c1, 1f => all c2)
     */
    private fun mixColors(c1: Int, c2: Int, ratio: Float): Int {
        // Linear blend per channel, truncated. With ratio 0.55, a red channel of 255 in c1 and 0
        // in c2 gives 255 × 0.45 = 114.75, which becomes 114. The result is always opaque.
        val r = ratio.coerceIn(0f, 1f)
        val inv = 1f - r
        val rr = (Color.red(c1) * inv + Color.red(c2) * r).toInt().coerceIn(0, 255)
        val rg = (Color.green(c1) * inv + Color.green(c2) * r).toInt().coerceIn(0, 255)
        val rb = (Color.blue(c1) * inv + Color.blue(c2) * r).toInt().coerceIn(0, 255)
        return Color.rgb(rr, rg, rb)
    }

    /**
     * Ensure color is vivid (increase saturation & brightness if too muted)
     */
    private fun ensureVividColor(color: Int): Int {
        // Raises saturation to at least 0.70 and value to at least 0.85 and keeps the hue. Grays
        // have hue 0, so a mid gray comes out as a reddish tone of about (217, 65, 65) instead of
        // gray.
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)

        // Increase saturation if low and ensure value is decent so color doesn't become black
        hsv[1] = hsv[1].coerceAtLeast(0.70f)     // s
        hsv[2] = hsv[2].coerceAtLeast(0.85f)     // v (avoid too-dark)
        return Color.HSVToColor(hsv)
    }

}
