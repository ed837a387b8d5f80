/*
 * Runs the onboarding screen where a user enters an email, a mentor ID and a license key, checks
 * them in stages, and opens MainActivity once access is granted. A tap on the proceed button or
 * the keyboard's Done action goes through local field checks, then a remote email-subscription
 * check, then license validation on a worker thread, then optionally a remote device activation.
 * Branches that need the user's choice stop at a dialog or at SubscriptionActivity and resume from
 * its button or from the result launcher. The isValidating flag and the proceed button's enabled
 * state are set together at the start of this chain and must be reset on every path that ends
 * without leaving the screen.
 */
package com.velmeza.eanexus

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.velmeza.eanexus.api.ActivateDeviceRequest
import com.velmeza.eanexus.api.ApiService
import com.velmeza.eanexus.api.DeviceActivationResponse
import com.velmeza.eanexus.api.EmailSubscriptionResponse
import com.velmeza.eanexus.databinding.ActivityWelcomeBinding
import com.velmeza.eanexus.utils.AuthManager
import com.velmeza.eanexus.utils.CredentialsManager
import com.velmeza.eanexus.utils.LicenseValidator
import com.velmeza.eanexus.utils.SubscriptionManager
import com.velmeza.eanexus.utils.ThemeHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WelcomeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWelcomeBinding
    private lateinit var licenseValidator: LicenseValidator
    private lateinit var credentialsManager: CredentialsManager
    private lateinit var subscriptionManager: SubscriptionManager
    private lateinit var authManager: AuthManager
    private lateinit var apiService: ApiService
    private val TAG = "WelcomeActivity"

    /**
     * These three fields hold the inputs of a login that stopped for a subscription prompt, so the
     * result launcher can finish it; only the subscription-required branch of
     * validateLicenseKeyOnline sets them.
     */
    private var pendingLicenseActivation: String? = null
    private var pendingEmail: String? = null
    private var pendingMentorId: String? = null

    // Theme views
    private lateinit var mainContainer: View
    private lateinit var smokeGlowEffect: View
    private lateinit var logoCard: CardView
    private lateinit var inputCard: CardView
    private lateinit var proceedButton: CardView

    /**
     * Kept in a field so onDestroy can remove the same listener instance it added.
     */
    private var keyboardListener: android.view.ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Stops a second request from starting while one is in flight. checkEmailSubscription sets it
     * and every failure, cancel or finish path clears it, always together with re-enabling
     * proceedButton.
     */
    private var isValidating = false

    companion object {
        /**
         * Only read as the second argument to ApiService.create in onCreate.
         */
        private const val APP_TEST_MODE = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // View binding must exist before setContentView and before any helper below touches views.
        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialize managers
        licenseValidator = LicenseValidator(this)
        credentialsManager = CredentialsManager(this)
        subscriptionManager = SubscriptionManager(this)
        authManager = AuthManager(this)
        apiService = ApiService.create(this, APP_TEST_MODE)

        // The order matters: initializeViews fills the lateinit view fields that applyTheme,
        // setupClickListeners and animateEntrance read, and animateEntrance runs last so it starts
        // from the themed state.
        initializeViews()
        applyTheme()
        setupUI()
        setupClickListeners()
        setupFocusAnimations()
        setupKeyboardListener()
        prefillUserInfo()
        animateEntrance()
    }

    /**
     * Three of the views are found by id under the binding root and not through binding
     * properties. Each lookup fails if its id is missing from the layout.
     */
    private fun initializeViews() {
        mainContainer = binding.root.findViewById(R.id.main_container)
        smokeGlowEffect = binding.root.findViewById(R.id.smoke_glow_effect)
        logoCard = binding.root.findViewById(R.id.logo_card)
        inputCard = binding.root.findViewById(R.id.input_card)
        proceedButton = binding.proceedButton
    }

    private fun applyTheme() {
        // Theme errors are caught and logged, so a failing ThemeHelper call leaves the layout's
        // default look and the screen still opens.
        try {
            ThemeHelper.applyThemeToActivity(this, mainContainer)
            ThemeHelper.applySmokeGlowToView(this, smokeGlowEffect, 0.6f, true)
            ThemeHelper.applyThemeToCard(this, logoCard, false)
            ThemeHelper.applyThemeToCard(this, inputCard, false)
            ThemeHelper.applyThemeToButton(this, proceedButton)
            Log.d(TAG, "Theme applied successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error applying theme: ${e.message}", e)
        }
    }

    private fun setupUI() {
        supportActionBar?.hide()
        // ALWAYS_HIDDEN keeps the keyboard closed when the screen opens. ADJUST_RESIZE shrinks the
        // window when it opens, which is what the global layout listener detects.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * The three animations are staggered by start delay: the logo runs from 0 to 600 ms with a
     * slight overshoot, the input card from 200 to 700 ms, and the button from 400 to 800 ms.
     */
    private fun animateEntrance() {
        logoCard.alpha = 0f
        logoCard.scaleX = 0.3f
        logoCard.scaleY = 0.3f
        logoCard.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(600)
            .setInterpolator(OvershootInterpolator(1.2f)).start()
        inputCard.translationY = 100f
        inputCard.alpha = 0f
        inputCard.animate().translationY(0f).alpha(1f).setStartDelay(200)
            .setDuration(500).setInterpolator(AccelerateDecelerateInterpolator()).start()
        proceedButton.alpha = 0f
        proceedButton.animate().alpha(1f).setStartDelay(400).setDuration(400).start()
    }

    private fun showSuccessAnimation() {
        // The two animators start together, but scaleDown waits 150 ms, so it begins as scaleUp
        // ends and gives a 300 ms horizontal pulse that returns to scale 1.
        val scaleUp = ObjectAnimator.ofFloat(proceedButton, "scaleX", 1f, 1.1f).apply { duration = 150 }
        val scaleDown = ObjectAnimator.ofFloat(proceedButton, "scaleX", 1.1f, 1f).apply { duration = 150; startDelay = 150 }
        scaleUp.start()
        scaleDown.start()
    }

    /**
     * Fills the email and mentor ID from AuthManager so a returning user only has to enter the
     * license key. Null or empty values leave the field as the layout set it.
     */
    private fun prefillUserInfo() {
        val savedEmail = authManager.getUserEmail()
        val savedMentorId = authManager.getMentorId()

        if (!savedEmail.isNullOrEmpty()) {
            binding.emailEditText.setText(savedEmail)
            Log.d(TAG, "Pre-filled email")
        }

        if (!savedMentorId.isNullOrEmpty()) {
            binding.mentorIdEditText.setText(savedMentorId)
            Log.d(TAG, "Pre-filled mentor ID")
        }
    }

    private fun setupKeyboardListener() {
        // Runs on every layout pass. The keyboard height is taken as the root view's height minus
        // the bottom of the visible window frame.
        keyboardListener = android.view.ViewTreeObserver.OnGlobalLayoutListener {
            val rect = android.graphics.Rect()
            binding.root.getWindowVisibleDisplayFrame(rect)
            val screenHeight = binding.root.rootView.height
            val keypadHeight = screenHeight - rect.bottom

            // Fifteen percent of the screen height separates a keyboard from small insets. For
            // example, with a height of 2400 and a visible bottom of 1500 the gap is 900, which is
            // more than 360, so the focused field is scrolled into view.
            if (keypadHeight > screenHeight * 0.15) {
                val currentFocus = currentFocus
                if (currentFocus != null) {
                    // The 100 ms delay lets the resized layout settle before positions are
                    // measured. The view captured here is the one focused when the listener fired.
                    Handler(Looper.getMainLooper()).postDelayed({ scrollToView(currentFocus) }, 100)
                }
            }
        }
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    }

    private fun scrollToView(view: View) {
        // Posting to the scroll view defers the measurement until after its pending layout.
        binding.scrollView.post {
            val scrollBounds = android.graphics.Rect()
            binding.scrollView.getHitRect(scrollBounds)
            // getLocalVisibleRect writes the view's visible part into the same rect and returns
            // false when none of the view is visible. In that case the view is scrolled so its top
            // sits 200 px below the top.
            if (!view.getLocalVisibleRect(scrollBounds)) {
                val location = IntArray(2)
                view.getLocationInWindow(location)
                val targetY = location[1] - 200
                binding.scrollView.smoothScrollTo(0, targetY)
            } else {
                val location = IntArray(2)
                view.getLocationInWindow(location)
                val viewBottom = location[1] + view.height
                val scrollViewBottom = binding.scrollView.bottom
                // When the view is visible but its bottom is within 100 px of the scroll view's
                // bottom, it scrolls by the overlap plus a 200 px margin. For example, a view
                // bottom of 1450 against 1500 gives 1450 > 1400, so the scroll grows by -50 + 200
                // = 150.
                if (viewBottom > scrollViewBottom - 100) {
                    val scrollAmount = viewBottom - scrollViewBottom + 200
                    binding.scrollView.smoothScrollTo(0, binding.scrollView.scrollY + scrollAmount)
                }
            }
        }
    }

    private fun setupClickListeners() {
        // The button and the license field's Done action run the same path, so both are covered by
        // the isValidating guard.
        proceedButton.setOnClickListener {
            animateButtonPress(it)
            validateAndProceed()
        }

        binding.licenseKeyEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                animateButtonPress(proceedButton)
                validateAndProceed()
                true
            } else {
                false
            }
        }
    }

    private fun animateButtonPress(view: View) {
        // The press shrinks the view to 95% over 100 ms, then its end action restores it over
        // another 100 ms.
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
            .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(100).start() }.start()
    }

    private fun setupFocusAnimations() {
        // The 300 ms delay is longer than the keyboard listener's 100 ms, so the field is scrolled
        // again after the keyboard has fully opened.
        binding.emailEditText.setOnFocusChangeListener { view, hasFocus ->
            animateInputFocus(view, hasFocus)
            if (hasFocus) Handler(Looper.getMainLooper()).postDelayed({ scrollToView(view) }, 300)
        }

        // Taps on the surrounding input layout are forwarded as focus to its EditText, which then
        // triggers the focus animation and scroll above.
        binding.emailInputLayout.setOnClickListener {
            binding.emailEditText.requestFocus()
        }

        binding.mentorIdEditText.setOnFocusChangeListener { view, hasFocus ->
            animateInputFocus(view, hasFocus)
            if (hasFocus) Handler(Looper.getMainLooper()).postDelayed({ scrollToView(view) }, 300)
        }

        binding.mentorIdInputLayout.setOnClickListener {
            binding.mentorIdEditText.requestFocus()
        }

        binding.licenseKeyEditText.setOnFocusChangeListener { view, hasFocus ->
            animateInputFocus(view, hasFocus)
            if (hasFocus) Handler(Looper.getMainLooper()).postDelayed({ scrollToView(view) }, 300)
        }

        binding.licenseKeyInputLayout.setOnClickListener {
            binding.licenseKeyEditText.requestFocus()
        }
    }

    private fun animateInputFocus(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Focus raises the field slightly, to 1.01 scale and 4 px elevation at full alpha.
            // Losing focus returns it to scale 1 and elevation 0 and dims it to 0.98 alpha, so an
            // unfocused field never reaches full alpha again.
            view.animate().scaleX(1.01f).scaleY(1.01f).setDuration(250)
                .setInterpolator(AccelerateDecelerateInterpolator()).start()
            ObjectAnimator.ofFloat(view, "elevation", 4f).apply {
                duration = 250
                interpolator = AccelerateDecelerateInterpolator()
            }.start()
            view.animate().alpha(1f).setDuration(250).start()
        } else {
            view.animate().scaleX(1f).scaleY(1f).setDuration(250)
                .setInterpolator(AccelerateDecelerateInterpolator()).start()
            ObjectAnimator.ofFloat(view, "elevation", 0f).apply {
                duration = 250
                interpolator = AccelerateDecelerateInterpolator()
            }.start()
            view.animate().alpha(0.98f).setDuration(250).start()
        }
    }

    private fun validateAndProceed() {
        // A tap during an active check is dropped, not queued.
        if (isValidating) {
            Log.d(TAG, "Already validating, ignoring request")
            return
        }

        hideError()

        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden first so the toasts and the error card are not covered. A null
        // token, when nothing has focus, is passed through as is.
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)

        val email = binding.emailEditText.text.toString().trim()
        val mentorId = binding.mentorIdEditText.text.toString().trim()
        val licenseKey = binding.licenseKeyEditText.text.toString().trim()

        // Checks run in order and only the first failure is reported. An empty email is caught
        // before the pattern check, and the mentor ID and the license key are only checked for
        // being non-empty.
        when {
            email.isEmpty() -> {
                showToast("Please enter your email")
                binding.emailEditText.requestFocus()
                shakeView(binding.emailEditText)
                return
            }
            !isValidEmail(email) -> {
                showToast("Please enter a valid email address")
                binding.emailEditText.requestFocus()
                shakeView(binding.emailEditText)
                return
            }
            mentorId.isEmpty() -> {
                showToast("Please enter your Mentor ID")
                binding.mentorIdEditText.requestFocus()
                shakeView(binding.mentorIdEditText)
                return
            }
            licenseKey.isEmpty() -> {
                showToast("Please enter your License Key")
                binding.licenseKeyEditText.requestFocus()
                shakeView(binding.licenseKeyEditText)
                return
            }
        }

        // Only trimmed, non-empty values with a well-formed email reach the network stage.
        checkEmailSubscription(email, mentorId, licenseKey)
    }

    private fun shakeView(view: View) {
        // The offsets shrink from 12 to 3 and end at 0, so the field wobbles less each time and
        // returns to its resting translation after 500 ms.
        val shake = android.animation.ValueAnimator.ofFloat(-12f, 12f, -10f, 10f, -6f, 6f, -3f, 3f, 0f)
        shake.duration = 500
        shake.addUpdateListener { view.translationX = it.animatedValue as Float }
        shake.start()
    }

    private fun isValidEmail(email: String): Boolean {
        // Uses the platform's EMAIL_ADDRESS pattern and needs a full match of the trimmed string.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun checkEmailSubscription(email: String, mentorId: String, licenseKey: String) {
        // The guard is repeated here because the Try Again button of the server-error dialog calls
        // this method directly, without going through validateAndProceed.
        if (isValidating) return
        isValidating = true
        proceedButton.isEnabled = false

        showToast("Checking email subscription...")
        Log.d(TAG, "Checking email subscription for: $email")

        val call = apiService.checkEmailSubscription(email)
        call.enqueue(object : Callback<EmailSubscriptionResponse> {
            override fun onResponse(
                call: Call<EmailSubscriptionResponse>,
                response: Response<EmailSubscriptionResponse>
            ) {
                // A 2xx response still fails when the body is null or its success flag is false.
                // In that case the server's error text is shown, or a generic message when there
                // is none.
                if (response.isSuccessful) {
                    val emailResponse = response.body()
                    Log.d(TAG, "Email check response: $emailResponse")

                    if (emailResponse != null && emailResponse.success) {
                        handleEmailSubscriptionResponse(emailResponse, email, mentorId, licenseKey)
                    } else {
                        runOnUiThread {
                            proceedButton.isEnabled = true
                            isValidating = false
                            val errorMessage = emailResponse?.error ?: "Failed to check email subscription"
                            Log.w(TAG, "Email check failed: $errorMessage")
                            showError(errorMessage)
                        }
                    }
                } else {
                    runOnUiThread {
                        proceedButton.isEnabled = true
                        isValidating = false

                        // Specific error messages for common HTTP codes
                        val errorMessage = when (response.code()) {
                            400 -> "Invalid request. Please check your email address."
                            401 -> "Unauthorized. Please contact support."
                            403 -> "Access forbidden. Please contact support."
                            404 -> "Email not found in our system. Please register first."
                            409 -> "Email already registered. Please proceed with login."
                            422 -> "Invalid email format. Please check and try again."
                            429 -> "Too many attempts. Please wait a moment and try again."
                            500 -> {
                                Log.e(TAG, "Server error 500 - Email: $email")
                                "Server error occurred. This email may already be registered. Please try logging in or contact support."
                            }
                            502, 503 -> "Server temporarily unavailable. Please try again in a moment."
                            504 -> "Server timeout. Please check your connection and try again."
                            else -> "Server error (${response.code()}). Please try again later."
                        }

                        Log.e(TAG, "HTTP Error ${response.code()}: $errorMessage")

                        try {
                            // The error body is read only for logging. Reading it can throw, so
                            // the catch keeps that from skipping showError.
                            val errorBody = response.errorBody()?.string()
                            if (!errorBody.isNullOrEmpty()) {
                                Log.e(TAG, "Error body: $errorBody")
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "Could not read error body", e)
                        }

                        showError(errorMessage)

                        // For 500 errors, offer to proceed anyway
                        if (response.code() == 500) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                showServerErrorDialog(email, mentorId, licenseKey)
                            }, 500)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<EmailSubscriptionResponse>, t: Throwable) {
                Log.e(TAG, "Email subscription check failed", t)
                runOnUiThread {
                    proceedButton.isEnabled = true
                    isValidating = false

                    // UnknownHostException and SocketTimeoutException are both IOExceptions, so
                    // they must be matched before the general IOException branch or they would get
                    // its message.
                    val errorMessage = when (t) {
                        is java.net.UnknownHostException -> "No internet connection. Please check your network and try again."
                        is java.net.SocketTimeoutException -> "Connection timeout. Please check your internet and try again."
                        is java.io.IOException -> "Network error. Please check your connection."
                        else -> "Connection failed: ${t.message ?: "Unknown error"}"
                    }

                    Log.e(TAG, "Network error: $errorMessage", t)
                    showError(errorMessage)
                }
            }
        })
    }

    // Shows a dialog when the server returns error 500
    private fun showServerErrorDialog(email: String, mentorId: String, licenseKey: String) {
        // This dialog appears after isValidating has already been cleared. Proceed to License
        // passes false, so no device activation happens on that path, and Try Again starts the
        // whole email check again.
        AlertDialog.Builder(this)
            .setTitle("\u26a0\ufe0f Server Issue Detected")
            .setMessage(
                "Our server encountered an error checking your email. This usually means:\n\n" +
                        "\u2022 Your email may already be registered\n" +
                        "\u2022 Temporary server issue\n\n" +
                        "Would you like to proceed directly to license validation?"
            )
            .setPositiveButton("Proceed to License") { _, _ ->
                Log.d(TAG, "User chose to skip email check and proceed to license validation")
                validateLicenseKeyOnline(email, mentorId, licenseKey, false)
            }
            .setNegativeButton("Contact Support") { _, _ ->
                showToast("Please contact support with error code: 500")
            }
            .setNeutralButton("Try Again") { _, _ ->
                checkEmailSubscription(email, mentorId, licenseKey)
            }
            .setCancelable(true)
            .show()
    }

    /**
     * Handles a successful email-check response. An active email under its device limit continues
     * to license validation with device activation. An active email at the limit stops with an
     * error, and an inactive email asks the user what to do.
     */
    private fun handleEmailSubscriptionResponse(
        emailResponse: EmailSubscriptionResponse,
        email: String,
        mentorId: String,
        licenseKey: String
    ) {
        runOnUiThread {
            if (emailResponse.emailActive) {
                Log.d(TAG, "Email active. Devices: ${emailResponse.devicesUsed}/${emailResponse.deviceLimit}")

                // The check uses strict less-than. For example, 2 of 3 devices used proceeds,
                // while 3 of 3 shows the device-limit error.
                if (emailResponse.devicesUsed < emailResponse.deviceLimit) {
                    // Proceed with license validation
                    validateLicenseKeyOnline(email, mentorId, licenseKey, true)
                } else {
                    proceedButton.isEnabled = true
                    isValidating = false
                    showError("Device limit reached (${emailResponse.devicesUsed}/${emailResponse.deviceLimit}). Please contact support.")
                }
            } else {
                Log.w(TAG, "Email not active. Showing warning...")
                // isValidating stays true while this dialog is up, because its buttons decide
                // whether the chain goes on.
                showInactiveEmailWarning(email, mentorId, licenseKey)
            }
        }
    }

    private fun showInactiveEmailWarning(email: String, mentorId: String, licenseKey: String) {
        // The dialog cannot be cancelled, so the user must press one of the three buttons. Proceed
        // Anyway keeps the chain running without device activation, while Subscribe Now and Cancel
        // clear the busy state first.
        AlertDialog.Builder(this)
            .setTitle("\u26a0\ufe0f Email Account Not Activated")
            .setMessage(
                "Your email account is not yet activated.\n\n" +
                        "You can proceed to validate your license, but some features may be limited.\n\n" +
                        "To activate fully, subscribe/activate your email account."
            )
            .setPositiveButton("Proceed Anyway") { _, _ ->
                validateLicenseKeyOnline(email, mentorId, licenseKey, false)
            }
            .setNegativeButton("Subscribe Now") { _, _ ->
                proceedButton.isEnabled = true
                isValidating = false
                openSubscriptionActivity(licenseKey)
            }
            .setNeutralButton("Cancel") { _, _ ->
                proceedButton.isEnabled = true
                isValidating = false
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Finishes login once the email stage has passed or been skipped. shouldActivateDevice is true
     * only when the email was active and under its device limit.
     */
    private fun validateLicenseKeyOnline(
        email: String,
        mentorId: String,
        licenseKey: String,
        shouldActivateDevice: Boolean
    ) {
        showToast("Validating license key...")

        Log.d(TAG, "Starting online license validation")
        Log.d(TAG, "Email: $email")
        Log.d(TAG, "Mentor ID: $mentorId")
        // The key is logged only as asterisks of the same length, so the log shows its length but
        // not its value.
        Log.d(TAG, "License Key: ${"*".repeat(licenseKey.length)}")
        Log.d(TAG, "Should activate device: $shouldActivateDevice")

        // validateLicense runs on a plain background thread, and each result is handed back to the
        // UI thread with runOnUiThread before any view or dialog is touched.
        Thread {
            try {
                val isValid = licenseValidator.validateLicense(licenseKey)

                runOnUiThread {
                    if (isValid) {
                        val licenseDetails = licenseValidator.getLicenseDetails(licenseKey)
                        // A missing details map, a missing key, or a value that is not a Boolean
                        // all count as not requiring a subscription.
                        val requiresSubscription = licenseDetails?.get("requiresSubscription") as? Boolean ?: false

                        Log.d(TAG, "License validated. Requires subscription: $requiresSubscription")
                        Log.d(TAG, "App subscription active: ${subscriptionManager.hasActiveSubscription()}")

                        // Credentials are saved before any branch, so the result launcher can fall
                        // back to AuthManager for the email and mentor ID if the pending fields
                        // are empty.
                        authManager.saveLoginCredentials(email, mentorId, licenseKey)

                        // Device activation comes first. Otherwise the user enters directly when
                        // the license needs no subscription or one is already active, and in all
                        // other cases the inputs are stored and the user is asked to subscribe.
                        if (shouldActivateDevice) {
                            activateEmailDevice(email, mentorId, licenseKey)
                        } else if (!requiresSubscription || subscriptionManager.hasActiveSubscription()) {
                            proceedToMainActivity(email, mentorId, licenseKey)
                        } else {
                            // Stored so the subscription result callback can finish this login,
                            // and the busy state is cleared because the chain now waits on a
                            // dialog.
                            pendingLicenseActivation = licenseKey
                            pendingEmail = email
                            pendingMentorId = mentorId
                            proceedButton.isEnabled = true
                            isValidating = false

                            AlertDialog.Builder(this@WelcomeActivity)
                                .setTitle("App Subscription Required")
                                .setMessage("This license requires an active app subscription.\n\nSubscribe now to unlock all features.\n\nYou can also continue for now.")
                                .setPositiveButton("Subscribe Now") { _, _ ->
                                    openSubscriptionActivity(licenseKey)
                                }
                                .setNegativeButton("Later") { _, _ ->
                                    proceedToMainActivity(email, mentorId, licenseKey)
                                }
                                .setCancelable(false)
                                .show()
                        }
                    } else {
                        proceedButton.isEnabled = true
                        isValidating = false
                        showError("Invalid license key. Please check and try again.")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error validating license", e)
                runOnUiThread {
                    proceedButton.isEnabled = true
                    isValidating = false
                    showError("Error validating license: ${e.message}")
                }
            }
        }.start()
    }

    /**
     * Registers this device against the email. On success it records a local subscription for the
     * number of days the server returned and enters the app, and on any failure it re-enables the
     * button and shows an error.
     */
    private fun activateEmailDevice(email: String, mentorId: String, licenseKey: String) {
        showToast("Activating device...")

        // The device ID comes from a static ApiService helper and is sent together with the email
        // as the activation request body.
        val deviceId = ApiService.getDeviceId()
        Log.d(TAG, "Activating device: $deviceId for email: $email")

        val activationRequest = ActivateDeviceRequest(email, deviceId)

        val call = apiService.activateEmailDevice(activationRequest)
        call.enqueue(object : Callback<DeviceActivationResponse> {
            override fun onResponse(
                call: Call<DeviceActivationResponse>,
                response: Response<DeviceActivationResponse>
            ) {
                if (response.isSuccessful) {
                    val activationResponse = response.body()
                    Log.d(TAG, "Device activation response: $activationResponse")

                    if (activationResponse != null && activationResponse.success) {
                        Log.d(TAG, "Device activated! Devices: ${activationResponse.devicesUsed}, Days: ${activationResponse.subscriptionDays}")

                        // The record's ID is built from the current time in milliseconds, so each
                        // activation gets a new ID.
                        subscriptionManager.saveSubscription(
                            "Lifetime App Subscription",
                            activationResponse.subscriptionDays,
                            "EMAIL_ACTIVATION_${System.currentTimeMillis()}"
                        )

                        runOnUiThread {
                            Toast.makeText(
                                this@WelcomeActivity,
                                "\u2705 Device activated! ${activationResponse.subscriptionDays} days subscription granted",
                                Toast.LENGTH_LONG
                            ).show()
                            proceedToMainActivity(email, mentorId, licenseKey)
                        }
                    } else {
                        runOnUiThread {
                            proceedButton.isEnabled = true
                            isValidating = false
                            val errorMessage = activationResponse?.error ?: "Failed to activate device"
                            showError(errorMessage)
                        }
                    }
                } else {
                    runOnUiThread {
                        proceedButton.isEnabled = true
                        isValidating = false
                        val errorMessage = "Device activation failed (${response.code()})"
                        Log.e(TAG, errorMessage)
                        showError(errorMessage)
                    }
                }
            }

            override fun onFailure(call: Call<DeviceActivationResponse>, t: Throwable) {
                Log.e(TAG, "Device activation failed", t)
                runOnUiThread {
                    proceedButton.isEnabled = true
                    isValidating = false
                    showError("Network error: ${t.message}")
                }
            }
        })
    }

    /**
     * The active license, the credentials and the prefs flags are all written before the busy
     * state is cleared and the activity is left.
     */
    private fun proceedToMainActivity(email: String, mentorId: String, licenseKey: String) {
        Log.d(TAG, "Proceeding to MainActivity")

        licenseValidator.setActiveLicense(licenseKey)
        authManager.saveLoginCredentials(email, mentorId, licenseKey)

        val prefs = getSharedPreferences("EA_NEXUS_PREFS", MODE_PRIVATE)
        // apply() writes in the background without blocking navigation. The flags are set together
        // even when the user entered through the Later button.
        prefs.edit()
            .putBoolean("welcome_completed", true)
            .putBoolean("is_logged_in", true)
            .putBoolean("email_activated", true)
            .putString("license_key", licenseKey)
            .apply()

        proceedButton.isEnabled = true
        isValidating = false
        navigateToMainActivity()
    }

    /**
     * Passes the license key when one is known and always marks the launch as coming from license
     * entry. A launch failure is caught and shown as a toast so the screen stays usable.
     */
    private fun openSubscriptionActivity(licenseKey: String?) {
        try {
            val intent = Intent(this, SubscriptionActivity::class.java)
            if (licenseKey != null) intent.putExtra("license_key", licenseKey)
            intent.putExtra("from_license", true)
            subscriptionLauncher.launch(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Error opening subscription activity", e)
            Toast.makeText(this, "Error opening subscription page: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity starts,
     * which registerForActivityResult requires.
     */
    private val subscriptionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Log.d(TAG, "Subscription result received: resultCode=${result.resultCode}")
        when (result.resultCode) {
            RESULT_OK -> {
                // A missing result intent or missing extras read as not activated and no license.
                val subscriptionActivated = result.data?.getBooleanExtra("subscription_activated", false) ?: false
                val licenseKey = result.data?.getStringExtra("license_key")

                Log.d(TAG, "Subscription activated: $subscriptionActivated, License received: ${!licenseKey.isNullOrEmpty()}")

                if (subscriptionActivated) {
                    showSuccessAnimation()
                    Toast.makeText(this, "Subscription activated successfully!", Toast.LENGTH_SHORT).show()

                    // A non-empty key returned by SubscriptionActivity wins over the pending one.
                    // For example, a returned empty string falls back to pendingLicenseActivation,
                    // and if both are absent nothing is activated.
                    val finalLicenseKey = licenseKey?.takeIf { it.isNotEmpty() } ?: pendingLicenseActivation
                    if (!finalLicenseKey.isNullOrEmpty()) {
                        val finalEmail = pendingEmail ?: authManager.getUserEmail()
                        val finalMentorId = pendingMentorId ?: authManager.getMentorId()
                        if (!finalEmail.isNullOrEmpty() && !finalMentorId.isNullOrEmpty()) {
                            proceedToMainActivity(finalEmail, finalMentorId, finalLicenseKey)
                        } else {
                            // Without an email and a mentor ID the license is still made active,
                            // but the user stays on this screen to continue.
                            licenseValidator.setActiveLicense(finalLicenseKey)
                            Toast.makeText(this, "License activated. Please continue.", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Pending inputs are cleared after success so a later result cannot reuse
                    // them. The other branches clear only the pending license.
                    pendingLicenseActivation = null
                    pendingEmail = null
                    pendingMentorId = null
                } else {
                    Toast.makeText(this, "Subscription not activated", Toast.LENGTH_SHORT).show()
                    pendingLicenseActivation = null
                }
            }
            else -> {
                Toast.makeText(this, "Subscription required to continue", Toast.LENGTH_LONG).show()
                pendingLicenseActivation = null
            }
        }
        // Runs after every result, so the button is usable again when the user stays on this
        // screen.
        proceedButton.isEnabled = true
        isValidating = false
    }

    /**
     * The card starts transparent at 80% height and grows in with a small overshoot, so each new
     * error is noticeable even when the card is already visible.
     */
    private fun showError(message: String) {
        binding.errorMessage.text = message
        binding.errorCard.visibility = View.VISIBLE
        binding.errorCard.alpha = 0f
        binding.errorCard.scaleY = 0.8f
        binding.errorCard.animate().alpha(1f).scaleY(1f).setDuration(300)
            .setInterpolator(OvershootInterpolator(0.8f)).start()
        Handler(Looper.getMainLooper()).postDelayed({
            // Scrolls so the card sits 50 px below the top of the view, after a 100 ms delay so it
            // has been laid out first.
            binding.scrollView.smoothScrollTo(0, binding.errorCard.top - 50)
        }, 100)
    }

    private fun hideError() {
        // The card is hidden only if it is showing. scaleY is reset in the end action so the next
        // showError animates from its own starting values.
        if (binding.errorCard.visibility == View.VISIBLE) {
            binding.errorCard.animate().alpha(0f).scaleY(0.8f).setDuration(200)
                .withEndAction {
                    binding.errorCard.visibility = View.GONE
                    binding.errorCard.scaleY = 1f
                }.start()
        }
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // NEW_TASK together with CLEAR_TASK removes this screen and anything under it, so Back
            // from MainActivity does not return here.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // finish() comes after the fade transition is set, so this activity is closed with the
        // fade animation.
        finish()
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the global layout listener so the view tree no longer holds this activity after
        // it is destroyed. The check against null covers the case where setup never ran.
        keyboardListener?.let { binding.root.viewTreeObserver.removeOnGlobalLayoutListener(it) }
    }
}
