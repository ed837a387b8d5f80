/*
 * Shows the license management screen, where the user types in license keys and can then list,
 * activate, refresh or remove the stored licenses. When a license needs an app subscription, the
 * user is sent to the subscription screen. getLicenses combines LicenseValidator and
 * SubscriptionManager data into LicenseInfo rows. loadLicenses gives those rows to the adapter
 * and, when the screen was opened with FROM_SPLASH, may leave the screen on its own. Activation
 * goes through handleLicenseActivation and activateLicense. A key that still needs a subscription
 * is kept in pendingLicenseActivation while subscriptionLauncher runs, and the launcher's result
 * callback picks activation up again. onCreate must bind the views and create the adapter before
 * the first loadLicenses call, because both are lateinit.
 */
package com.velmeza.eanexus

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.velmeza.eanexus.utils.CredentialsManager
import com.velmeza.eanexus.utils.LicenseValidator
import com.velmeza.eanexus.utils.SubscriptionManager
import com.velmeza.eanexus.utils.ThemeHelper
import java.text.SimpleDateFormat
import java.util.Locale

class ManageLicensesActivity : AppCompatActivity() {

    /**
     * Log tag shared by every Log call in this activity.
     */
    private val TAG = "ManageLicensesActivity"

    private lateinit var licenseKeyInput: TextInputEditText
    private lateinit var addLicenseButton: CardView
    private lateinit var licensesRecyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyStateText: TextView
    private lateinit var licensesHeader: TextView
    private lateinit var btnBack: ImageView
    private lateinit var subscriptionStatusCard: CardView
    private lateinit var subscriptionStatusText: TextView
    private lateinit var manageSubscriptionButton: CardView
    private lateinit var mainContainer: View
    private lateinit var smokeGlowEffect: View
    private lateinit var subscriptionIcon: ImageView

    private lateinit var licenseValidator: LicenseValidator
    private lateinit var credentialsManager: CredentialsManager
    private lateinit var subscriptionManager: SubscriptionManager
    private lateinit var adapter: LicensesAdapter

    /**
     * Key waiting for a subscription purchase. The launcher callback falls back to it when the
     * result carries no license_key. It is cleared after an activated result or a non-OK result,
     * but it stays set when the result is OK and the activated flag is false.
     */
    private var pendingLicenseActivation: String? = null
    /**
     * Set once from the FROM_SPLASH extra. It hides the back button, makes back ask for
     * confirmation when no license is valid, and lets loadLicenses and the activation paths
     * navigate forward.
     */
    private var isFromSplash = false

    /**
     * Registered as a property initializer so the launcher exists before the activity starts,
     * which registerForActivityResult requires.
     */
    private val subscriptionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Log.d(TAG, "Subscription result received: resultCode=${result.resultCode}")

        if (result.resultCode == Activity.RESULT_OK) {
            // A missing result Intent or a missing extra both count as not activated.
            val subscriptionActivated = result.data?.getBooleanExtra("subscription_activated", false) ?: false
            val licenseKey = result.data?.getStringExtra("license_key")

            Log.d(TAG, "Subscription activated: $subscriptionActivated, License: $licenseKey")

            if (subscriptionActivated) {
                Toast.makeText(this, "Subscription activated successfully!", Toast.LENGTH_SHORT).show()

                // Get the pending license to activate
                val pending = pendingLicenseActivation
                // The key returned by SubscriptionActivity wins over the stored one. For example,
                // if the result holds key A and pending holds B, only A is activated.
                if (!licenseKey.isNullOrEmpty()) {
                    Log.d(TAG, "Activating pending license: $licenseKey")
                    activateLicenseAfterSubscription(licenseKey)
                } else if (!pending.isNullOrEmpty()) {
                    Log.d(TAG, "Activating pending license from variable: $pendingLicenseActivation")
                    activateLicenseAfterSubscription(pending)
                }

                // Reached only on the activated path. A RESULT_OK without the flag leaves the
                // pending key in place for a later result.
                pendingLicenseActivation = null
            } else {
                Toast.makeText(this, "Subscription not activated", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Subscription required to activate this license", Toast.LENGTH_LONG).show()
            pendingLicenseActivation = null
        }

        // Refresh data
        updateSubscriptionStatus()
        // This runs after every result, including a cancel, so the status card and list always
        // show the current subscription state.
        loadLicenses()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initializeViews, because findViewById searches this
        // content view.
        setContentView(R.layout.activity_manage_licenses)
        // The action bar is hidden, and navigation uses btnBack and the system back instead.
        supportActionBar?.hide()

        // These managers are created before any view code, because updateSubscriptionStatus and
        // loadLicenses query them right away.
        licenseValidator = LicenseValidator(this)
        credentialsManager = CredentialsManager(this)
        subscriptionManager = SubscriptionManager(this)

        // Initialize views
        initializeViews()

        // Apply current theme
        applyTheme()

        isFromSplash = intent.getBooleanExtra("FROM_SPLASH", false)
        if (isFromSplash) {
            // In splash mode, the only ways out are system back and home, and both go through
            // handleBackAction.
            btnBack.visibility = View.GONE
        }

        btnBack.setOnClickListener {
            handleBackAction()
        }

        // Setup subscription button
        manageSubscriptionButton.setOnClickListener {
            // A null key means no license to resume. The callback can still use
            // pendingLicenseActivation if an earlier flow left it set.
            openSubscriptionActivity(null)
        }

        // Setup RecyclerView
        setupRecyclerView()

        // Update subscription status
        updateSubscriptionStatus()

        // Load existing licenses
        loadLicenses()

        // Setup add button click listener
        addLicenseButton.setOnClickListener {
            // Trimming makes whitespace-only input count as empty, so it gets the prompt toast.
            val licenseKey = licenseKeyInput.text.toString().trim()
            if (licenseKey.isNotEmpty()) {
                validateAndAddLicense(licenseKey)
            } else {
                Toast.makeText(this, "Please enter a license key", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initializeViews() {
        licenseKeyInput = findViewById(R.id.license_key_input)
        addLicenseButton = findViewById(R.id.add_license_button)
        licensesRecyclerView = findViewById(R.id.licenses_recycler_view)
        progressBar = findViewById(R.id.progress_bar)
        emptyStateText = findViewById(R.id.empty_state_text)
        licensesHeader = findViewById(R.id.licenses_header)
        btnBack = findViewById(R.id.btnBack)
        subscriptionStatusCard = findViewById(R.id.subscription_status_card)
        subscriptionStatusText = findViewById(R.id.subscription_status_text)
        manageSubscriptionButton = findViewById(R.id.manage_subscription_button)
        subscriptionIcon = findViewById(R.id.subscription_icon)
        mainContainer = findViewById(R.id.main_container)
        smokeGlowEffect = findViewById(R.id.smoke_glow_effect)
    }

    private fun applyTheme() {
        // Apply theme to main container
        if (mainContainer is ConstraintLayout || mainContainer is RelativeLayout) {
            ThemeHelper.applyThemeToActivity(this, mainContainer)
        }

        // Apply smoke glow effect
        ThemeHelper.applySmokeGlowToView(this, smokeGlowEffect, 0.4f, true)

        // Apply theme to cards
        ThemeHelper.applyThemeToCard(this, subscriptionStatusCard, false)

        // Apply theme to buttons
        ThemeHelper.applyThemeToButton(this, manageSubscriptionButton)
        ThemeHelper.applyThemeToButton(this, addLicenseButton)

        // Apply theme to icon
        subscriptionIcon.setColorFilter(ThemeHelper.getThemeColor(this, "text_primary"))

        // Apply theme to headers
        ThemeHelper.applyThemeToText(this, licensesHeader, false)

        // Apply theme to progress bar
        progressBar.indeterminateTintList = ColorStateList.valueOf(
            ThemeHelper.getThemeColor(this, "primary")
        )
    }

    private fun updateSubscriptionStatus() {
        // Read once, and both branches below depend on it.
        val hasActiveSubscription = subscriptionManager.hasActiveSubscription()
        Log.d(TAG, "Updating subscription status. Has subscription: $hasActiveSubscription")

        if (hasActiveSubscription) {
            // The card is shown in both branches, and only its text and color change.
            subscriptionStatusCard.visibility = View.VISIBLE
            val daysRemaining = subscriptionManager.getDaysRemaining()
            val subscriptionType = subscriptionManager.getSubscriptionType() ?: "Unknown"

            // Display the subscription type clearly
            subscriptionStatusText.text = "Active $subscriptionType\n$daysRemaining days remaining"
            subscriptionStatusText.setTextColor(getColor(R.color.status_green))

            // Update button text for existing subscribers
            manageSubscriptionButton.findViewById<TextView>(android.R.id.text1)?.apply {
                text = "Renew Subscription"
            }

            if (subscriptionManager.isExpiringSoon()) {
                // Appended after the base text, so the warning appears as a third line.
                subscriptionStatusText.append("\n⚠️ Expiring soon!")
            }

            Log.d(TAG, "Active subscription: $subscriptionType, Days remaining: $daysRemaining")
        } else {
            subscriptionStatusCard.visibility = View.VISIBLE
            subscriptionStatusText.text = "No active app subscription"
            subscriptionStatusText.setTextColor(getColor(R.color.status_red))

            // Update button text for non-subscribers
            manageSubscriptionButton.getChildAt(0)?.let { childView ->
                when (childView) {
                    is TextView -> {
                        childView.text = "Get Subscription"
                    }
                }
            }

            Log.d(TAG, "No active subscription")
        }
    }

    private fun handleBackAction() {
        // The prompt appears only in splash mode with no valid license. finishAffinity closes this
        // activity and the activities below it in the task. Otherwise only this screen finishes.
        if (isFromSplash && !licenseValidator.isLicenseValid()) {
            AlertDialog.Builder(this)
                .setTitle("Exit Without License")
                .setMessage("A valid license is required to use this app. Exit anyway?")
                .setPositiveButton("Exit") { _, _ ->
                    finishAffinity()
                }
                .setNegativeButton("Stay", null)
                .show()
        } else {
            finish()
        }
    }

    private fun setupRecyclerView() {
        // Each row action comes back here: activate runs the subscription check, refresh calls the
        // validator, and delete asks for confirmation first.
        adapter = LicensesAdapter(
            context = this,
            onActivateClick = { license ->
                handleLicenseActivation(license)
            },
            onRefreshClick = { license ->
                // Refresh individual license
                refreshLicenseStatus(license)
            },
            onDeleteClick = { license ->
                // Show confirmation dialog before removing
                AlertDialog.Builder(this)
                    .setTitle("Remove License")
                    .setMessage("Are you sure you want to remove this license for ${license.productName}?")
                    .setPositiveButton("Remove") { _, _ ->
                        // Remove the license
                        licenseValidator.removeLicense(license.licenseKey)
                        // Reloading after removal refreshes both the list and the empty-state or
                        // header visibility.
                        loadLicenses()
                        Toast.makeText(this, "License removed", Toast.LENGTH_SHORT).show()
                        // Tells the launching activity that the stored licenses changed.
                        setResult(Activity.RESULT_OK)
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        )

        licensesRecyclerView.layoutManager = LinearLayoutManager(this)
        licensesRecyclerView.adapter = adapter
    }

    private fun handleLicenseActivation(license: LicenseInfo) {
        Log.d(TAG, "Attempting to activate license: ${license.licenseKey}")
        Log.d(TAG, "License requires subscription: ${license.requiresSubscription}")
        Log.d(TAG, "Can be activated: ${license.canBeActivated}")

        // Licenses that need no subscription skip straight to activateLicense. activateLicense
        // repeats this check for callers that come in another way.
        if (license.requiresSubscription) {
            val hasActiveSubscription = subscriptionManager.hasActiveSubscription()
            Log.d(TAG, "App subscription status: $hasActiveSubscription")

            if (!hasActiveSubscription) {
                Log.d(TAG, "No app subscription. Opening SubscriptionActivity")
                showSubscriptionRequiredDialog(license)
                return
            }
        }

        Log.d(TAG, "Activating license...")
        activateLicense(license)
    }

    private fun activateLicense(license: LicenseInfo) {
        // Prevent activation if license requires subscription but none is active
        if (license.requiresSubscription && !subscriptionManager.hasActiveSubscription()) {
            Log.e(TAG, "BLOCKING ACTIVATION: License requires subscription but none active")
            Toast.makeText(
                this,
                "App subscription required to activate this license",
                Toast.LENGTH_LONG
            ).show()
            showSubscriptionRequiredDialog(license)
            return
        }

        // Only activate if the license can be activated
        if (license.canBeActivated) {
            Log.d(TAG, "Activating license: ${license.licenseKey}")
            licenseValidator.setActiveLicense(license.licenseKey)
            // The list is reloaded so the new active key shows on its row. In splash mode, this
            // reload may already have finished the activity.
            loadLicenses()
            updateSubscriptionStatus()
            Toast.makeText(this, "Activated license for ${license.productName}", Toast.LENGTH_SHORT).show()
            // Sets OK so the caller knows the active license changed.
            setResult(Activity.RESULT_OK)

            // From splash, a successful activation leaves this screen, unless loadLicenses above
            // already navigated for the same license.
            if (isFromSplash && !isFinishing) {
                navigateToNextScreen()
            }
        } else {
            Log.w(TAG, "License cannot be activated: ${license.licenseKey}")
            Toast.makeText(this, "Cannot activate this license. Please check requirements.", Toast.LENGTH_LONG).show()
        }
    }

    private fun activateLicenseAfterSubscription(licenseKey: String) {
        Log.d(TAG, "Activating license after subscription: $licenseKey")

        // First verify the license exists
        val licenses = getLicenses()
        // The key is matched exactly against the current list, so a key that was removed meanwhile
        // ends here with a toast.
        val license = licenses.find { it.licenseKey == licenseKey }

        if (license == null) {
            Log.e(TAG, "License not found: $licenseKey")
            Toast.makeText(this, "License not found", Toast.LENGTH_SHORT).show()
            return
        }

        // Reload licenses to get updated subscription status
        val updatedLicenses = getLicenses()
        val updatedLicense = updatedLicenses.find { it.licenseKey == licenseKey }

        if (updatedLicense != null) {
            Log.d(TAG, "Updated license can be activated: ${updatedLicense.canBeActivated}")
            // Activation is passed to activateLicense, so the subscription and canBeActivated
            // checks run again on the fresh row.
            activateLicense(updatedLicense)
        } else {
            Log.e(TAG, "Updated license not found")
            Toast.makeText(this, "License not found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showSubscriptionRequiredDialog(license: LicenseInfo) {
        AlertDialog.Builder(this)
            .setTitle("App Subscription Required")
            .setMessage("This license requires an active app subscription to use.\n\nWould you like to subscribe now?")
            .setPositiveButton("Subscribe Now") { _, _ ->
                // Store the license key for activation after subscription
                pendingLicenseActivation = license.licenseKey
                Log.d(TAG, "Opening SubscriptionActivity for license: ${license.licenseKey}")
                // The key is both stored and sent as an extra, so the callback can resume
                // activation either way.
                openSubscriptionActivity(license.licenseKey)
            }
            .setNegativeButton("Cancel", null)
            .setCancelable(true)
            .show()
    }

    private fun openSubscriptionActivity(licenseKey: String?) {
        Log.d(TAG, "=== openSubscriptionActivity called ===")
        Log.d(TAG, "License key: $licenseKey")
        Log.d(TAG, "Pending license: $pendingLicenseActivation")

        try {
            // license_key is added only for a non-null key, and from_license is always set to
            // true.
            val intent = Intent(this, SubscriptionActivity::class.java).apply {
                licenseKey?.let {
                    putExtra("license_key", it)
                    Log.d(TAG, "Added EXTRA_LICENSE_KEY: $it")
                }
                putExtra("from_license", true)
                Log.d(TAG, "Added EXTRA_FROM_LICENSE: true")
            }

            Log.d(TAG, "Launching SubscriptionActivity...")
            // The outcome arrives in the subscriptionLauncher callback, which refreshes status and
            // resumes activation.
            subscriptionLauncher.launch(intent)
            Log.d(TAG, "SubscriptionActivity launch request sent")
        } catch (e: Exception) {
            Log.e(TAG, "ERROR launching SubscriptionActivity", e)
            Toast.makeText(this, "Error opening subscription page: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun refreshLicenseStatus(license: LicenseInfo) {
        progressBar.visibility = View.VISIBLE

        // The callback is wrapped in runOnUiThread, so it does not depend on which thread the
        // validator calls it on.
        licenseValidator.refreshLicenseStatus(license.licenseKey) { success, message ->
            runOnUiThread {
                progressBar.visibility = View.GONE
                // The validator's message is shown whatever the success flag is. The list and
                // status reload in both cases.
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                loadLicenses()
                updateSubscriptionStatus()
                setResult(Activity.RESULT_OK)
            }
        }
    }

    private fun loadLicenses() {
        val licenses = getLicenses()
        // The full list is submitted on every call. The adapter receives a new list each time.
        adapter.submitList(licenses)

        // Show/hide empty state and header
        if (licenses.isEmpty()) {
            emptyStateText.visibility = View.VISIBLE
            licensesHeader.visibility = View.GONE
        } else {
            emptyStateText.visibility = View.GONE
            licensesHeader.visibility = View.VISIBLE
        }

        // Auto-navigate if in splash mode and we have an active valid license
        if (isFromSplash) {
            // Picks the first row that is both the active key and activatable. Rows that cannot be
            // activated never cause navigation.
            val activeLicense = licenses.firstOrNull { it.isActive && it.canBeActivated }
            if (activeLicense != null) {
                // Double check subscription status if needed
                if (activeLicense.requiresSubscription && !subscriptionManager.hasActiveSubscription()) {
                    // Don't auto-navigate if subscription is needed but missing
                    Log.w(TAG, "Active license requires subscription but none active. Prompting user.")
                    // This return skips navigation and leaves the user on this screen to
                    // subscribe.
                    Toast.makeText(this, "Active subscription required for this license", Toast.LENGTH_LONG).show()
                    return
                }
                // navigateToNextScreen finishes this activity, which is why later callers check
                // isFinishing before navigating again.
                navigateToNextScreen()
            }
        }
    }

    private fun validateAndAddLicense(licenseKey: String) {
        // Disabled while validation runs, so a second tap cannot start another thread. It is
        // enabled again when the result comes back on the UI thread.
        addLicenseButton.isEnabled = false
        progressBar.visibility = View.VISIBLE

        // validateLicense runs on a plain background thread. Every view update is posted back with
        // runOnUiThread.
        Thread {
            val success = licenseValidator.validateLicense(licenseKey)

            runOnUiThread {
                progressBar.visibility = View.GONE
                addLicenseButton.isEnabled = true

                if (success) {
                    // Check if we need to activate it or if we need subscription first
                    val licenseDetails = licenseValidator.getLicenseDetails(licenseKey)
                    // Missing details, or a value that is not a Boolean, count as false, so such a
                    // license takes the direct activation path.
                    val requiresSubscription = licenseDetails?.get("requiresSubscription") as? Boolean ?: false

                    Log.d(TAG, "License validated. Requires subscription: $requiresSubscription")
                    Log.d(TAG, "App subscription active: ${subscriptionManager.hasActiveSubscription()}")

                    // If license requires subscription but no active app subscription, prompt to subscribe
                    if (requiresSubscription && !subscriptionManager.hasActiveSubscription()) {
                        Log.d(TAG, "License requires subscription. User must subscribe first.")

                        // Clear input and reload to show the added (but inactive) license
                        licenseKeyInput.text?.clear()
                        // The list is reloaded before the dialog so the new, inactive row is
                        // visible behind it.
                        loadLicenses()

                        // Show dialog prompting to subscribe
                        AlertDialog.Builder(this)
                            .setTitle("App Subscription Required")
                            .setMessage("This license requires an active app subscription.\n\nWould you like to subscribe now?")
                            .setPositiveButton("Subscribe Now") { _, _ ->
                                Log.d(TAG, "User chose to subscribe. Opening SubscriptionActivity...")
                                // Stored as well as passed, matching
                                // showSubscriptionRequiredDialog, so the callback can resume even
                                // without the extra.
                                pendingLicenseActivation = licenseKey
                                openSubscriptionActivity(licenseKey)
                            }
                            .setNegativeButton("Later") { _, _ ->
                                Log.d(TAG, "User chose to subscribe later")
                                Toast.makeText(
                                    this,
                                    "License added but not activated. Subscribe to activate it.",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            .setCancelable(false)
                            .show()

                        // Leaves only the runOnUiThread lambda and skips the automatic activation
                        // below. The background thread is already done.
                        return@runOnUiThread
                    }

                    // Can activate - do it automatically
                    Log.d(TAG, "License can be activated. Activating now...")
                    // This path does not go through activateLicense, so the canBeActivated check
                    // is not run here. It relies on the subscription check just above.
                    licenseValidator.setActiveLicense(licenseKey)

                    // Refresh the list
                    loadLicenses()
                    updateSubscriptionStatus()

                    // Clear input
                    licenseKeyInput.text?.clear()

                    Toast.makeText(this, "License added and activated successfully", Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)

                    // loadLicenses above may already have navigated for this license.
                    if (isFromSplash && !isFinishing) {
                        navigateToNextScreen()
                    }
                } else {
                    // A failed validation leaves the typed key in the input so the user can
                    // correct it.
                    Toast.makeText(this, "Invalid license key", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    private fun navigateToNextScreen() {
        // Without stored credentials the user goes to MetaTraderActivity on the current task. With
        // credentials, MainActivity starts on a cleared task.
        if (!credentialsManager.hasCredentials()) {
            startActivity(Intent(this, MetaTraderActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java).apply {
                // Clearing the task means back from MainActivity does not return to this screen or
                // to the activities under it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }
        // This finish call runs on both branches.
        finish()
    }

    private fun getLicenses(): List<LicenseInfo> {
        // Subscription state is read once here and applied to every row, so all rows in one list
        // share the same snapshot.
        val allLicenses = licenseValidator.getAllLicenses()
        val activeLicenseKey = licenseValidator.getActiveLicenseKey()
        val hasActiveSubscription = subscriptionManager.hasActiveSubscription()

        Log.d(TAG, "Getting licenses. App subscription active: $hasActiveSubscription")

        // Builds one LicenseInfo per stored key, in the order getAllLicenses returns the keys.
        return allLicenses.map { key ->
            // Get full license details
            val details = licenseValidator.getLicenseDetails(key)
            if (details != null) {
                // These unchecked casts expect the details map to hold Boolean and String values
                // under these keys.
                val requiresSub = details["requiresSubscription"] as Boolean
                val subActive = details["subscriptionActive"] as Boolean
                val expiryDate = details["expiryDate"] as String

                // Parse expiry date to timestamp
                val expiryTimestamp = try {
                    // A yyyy-MM-dd string is parsed in the default time zone to the epoch
                    // milliseconds at the start of that day. Unparsable text or a null parse
                    // result gives 0L.
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val date = sdf.parse(expiryDate)
                    date?.time ?: 0L
                } catch (e: Exception) {
                    0L
                }

                // Check if can be activated
                val canActivate = if (requiresSub) {
                    hasActiveSubscription
                } else {
                    true
                }

                Log.d(TAG, "License: $key, Requires sub: $requiresSub, Can activate: $canActivate")

                LicenseInfo(
                    licenseKey = key,
                    productName = details["productName"] as String,
                    expiryDate = expiryTimestamp,
                    isActive = key == activeLicenseKey,
                    requiresSubscription = requiresSub,
                    subscriptionActive = subActive,
                    subscriptionType = if (requiresSub) "subscription" else "perpetual",
                    canBeActivated = canActivate
                )
            } else {
                // Fallback when no details are available
                val productName = licenseValidator.getProductName()
                val expiryDate = licenseValidator.getLicenseExpiryDate()

                LicenseInfo(
                    licenseKey = key,
                    productName = productName,
                    expiryDate = expiryDate,
                    isActive = key == activeLicenseKey,
                    requiresSubscription = false,
                    subscriptionActive = null,
                    subscriptionType = "perpetual",
                    canBeActivated = true
                )
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button gets the same exit handling as the system back.
            android.R.id.home -> {
                handleBackAction()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Back handling is delegated so the exit confirmation can be shown
    @Suppress("MissingSuperCall")
    override fun onBackPressed() {
        // Everything goes to handleBackAction, which either finishes or asks for confirmation. The
        // superclass method is not called.
        handleBackAction()
    }
}
