/*
 * Sells a single lifetime plan. Tapping the plan button creates a checkout through
 * YocoPaymentHelper and opens its URL in an embedded WebView that replaces the plan screen. The
 * WebView client watches each navigation URL for success, cancel or failure keywords. On success
 * it routes to handlePaymentSuccess, which records the subscription with SubscriptionManager; on
 * cancel or failure it routes to handlePaymentCancel, which restores the plan screen. When
 * launched with EXTRA_FROM_LICENSE, the activity reports back to its caller through setResult with
 * the license key it received; otherwise it opens ManageLicensesActivity in a fresh task.
 */
package com.velmeza.eanexus

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.velmeza.eanexus.utils.SubscriptionManager
import com.velmeza.eanexus.utils.YocoPaymentHelper

class SubscriptionActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "SubscriptionActivity"
        /**
         * Intent extra keys shared with the caller. The result intent echoes the key back under
         * the literal "license_key", which has the same value as EXTRA_LICENSE_KEY.
         */
        const val EXTRA_LICENSE_KEY = "license_key"
        const val EXTRA_FROM_LICENSE = "from_license"
    }

    private lateinit var subscriptionManager: SubscriptionManager
    private lateinit var yocoHelper: YocoPaymentHelper

    private lateinit var lifetimeCard: CardView
    private lateinit var lifetimeButton: CardView
    private lateinit var lifetimePrice: TextView
    private lateinit var statusText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var backButton: ImageView
    private lateinit var webViewProgress: ProgressBar
    private lateinit var paymentWebView: WebView

    /**
     * Set by selectPlan and the button listener, but the payment paths take the plan as an
     * argument rather than reading this field.
     */
    private var selectedPlan: SubscriptionPlan = SubscriptionPlan.LIFETIME
    /**
     * Null when the launching intent carries no license key, and then passed as null to
     * createCheckout and to the result intent.
     */
    private var pendingLicenseKey: String? = null
    /**
     * Bound to the main looper so the delayed testing-mode success callback runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // When true, the subscription is granted without going through payment
    private val TESTING_MODE = false

    /**
     * Each plan holds its display price as a string and the same amount in cents for the checkout,
     * so "550.00" becomes 55000. The duration value is passed unchanged to both createCheckout and
     * saveSubscription.
     */
    enum class SubscriptionPlan(val duration: Int, val price: String, val priceInCents: Int, val itemName: String) {
        LIFETIME(730, "550.00", 55000, "Lifetime App Subscription")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)

        Log.d(TAG, "=== SubscriptionActivity onCreate ===")
        Log.d(TAG, "TESTING_MODE: $TESTING_MODE")
        Log.d(TAG, "Payment Method: Yoco (Live)")

        supportActionBar?.hide()

        subscriptionManager = SubscriptionManager(this)
        yocoHelper = YocoPaymentHelper(this)

        pendingLicenseKey = intent.getStringExtra(EXTRA_LICENSE_KEY)
        Log.d(TAG, "Received license key: $pendingLicenseKey")

        // Order matters: initializeUI must bind the views before setupWebView and setupListeners
        // use them. checkExistingSubscription runs last because it writes to statusText and may
        // finish the activity at once.
        initializeUI()
        setupWebView()
        setupListeners()
        checkExistingSubscription()
    }

    private fun initializeUI() {
        // The lifetime plan reuses the layout's yearly_* views.
        lifetimeCard = findViewById(R.id.yearly_card)
        lifetimeButton = findViewById(R.id.yearly_button)
        lifetimePrice = findViewById(R.id.yearly_price)
        statusText = findViewById(R.id.status_text)
        progressBar = findViewById(R.id.progress_bar)
        backButton = findViewById(R.id.btnBack)
        webViewProgress = findViewById(R.id.webview_progress)
        paymentWebView = findViewById(R.id.payment_webview)

        lifetimePrice.text = "R${SubscriptionPlan.LIFETIME.price}"

        // Both progress bars and the WebView start hidden; the WebView appears only after a
        // checkout URL has been received.
        progressBar.visibility = View.GONE
        webViewProgress.visibility = View.GONE
        paymentWebView.visibility = View.GONE

        selectPlan(SubscriptionPlan.LIFETIME)

        Log.d(TAG, "UI Initialized. Payment method: Yoco Live")
    }

    private fun setupWebView() {
        // JavaScript and DOM storage are enabled for the hosted checkout page. New windows are
        // disabled so that every navigation stays in this WebView and passes through
        // shouldOverrideUrlLoading.
        paymentWebView.settings.javaScriptEnabled = true
        paymentWebView.settings.domStorageEnabled = true
        paymentWebView.settings.setSupportMultipleWindows(false)
        paymentWebView.settings.javaScriptCanOpenWindowsAutomatically = false

        paymentWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                webViewProgress.visibility = View.VISIBLE
                Log.d(TAG, "WebView loading: $url")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                webViewProgress.visibility = View.GONE
                Log.d(TAG, "WebView loaded: $url")
            }

            // Returning true stops the WebView from loading a matched URL and hands control to the
            // app instead. Returning false lets any other URL load normally.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.d(TAG, "WebView URL change: $url")

                // Branches are tested in order, so a URL containing both "success" and "cancel" is
                // treated as a success.
                when {
                    url?.contains("yoco-success") == true ||
                            url?.contains("/payment/success") == true ||
                            url?.contains("success") == true -> {
                        Log.d(TAG, "✅ Payment success detected")
                        // The payment reference is built locally as "SUCCESS_" followed by the
                        // current epoch milliseconds, and the plan is always LIFETIME here.
                        handlePaymentSuccess("SUCCESS_" + System.currentTimeMillis(), SubscriptionPlan.LIFETIME)
                        return true
                    }
                    url?.contains("yoco-cancel") == true ||
                            url?.contains("/payment/cancel") == true ||
                            url?.contains("cancel") == true -> {
                        Log.d(TAG, "❌ Payment cancelled")
                        handlePaymentCancel()
                        return true
                    }
                    url?.contains("yoco-failure") == true ||
                            url?.contains("failure") == true ||
                            url?.contains("error") == true -> {
                        Log.d(TAG, "❌ Payment failed")
                        // A failure is handled exactly like a cancel: the plan screen comes back
                        // and the user can retry.
                        handlePaymentCancel()
                        return true
                    }
                }

                return false
            }
        }
    }

    private fun setupListeners() {
        backButton.setOnClickListener {
            onBackPressed()
        }

        // Tapping the card only records the plan; payment starts from the separate button.
        lifetimeCard.setOnClickListener {
            selectPlan(SubscriptionPlan.LIFETIME)
        }

        lifetimeButton.setOnClickListener {
            selectedPlan = SubscriptionPlan.LIFETIME
            Log.d(TAG, "Lifetime plan selected, initiating Yoco payment")
            initiatePayment(SubscriptionPlan.LIFETIME)
        }
    }

    /**
     * Changes no views; with a single plan, this only sets selectedPlan.
     */
    private fun selectPlan(plan: SubscriptionPlan) {
        selectedPlan = plan
    }

    private fun checkExistingSubscription() {
        val hasSubscription = subscriptionManager.hasActiveSubscription()
        // A missing extra defaults to false, which is read as not having been opened from license
        // activation.
        val fromLicense = intent.getBooleanExtra(EXTRA_FROM_LICENSE, false)

        Log.d(TAG, "Checking existing subscription. Has subscription: $hasSubscription")

        if (hasSubscription) {
            val daysRemaining = subscriptionManager.getDaysRemaining()
            val type = subscriptionManager.getSubscriptionType() ?: "Unknown"

            statusText.text = "You have an active $type\n$daysRemaining days remaining"
            statusText.setTextColor(getColor(R.color.status_green))

            // With an active subscription and a license caller, the activity finishes immediately
            // with RESULT_OK. Without that extra, it stays open and shows the status.
            if (fromLicense) {
                Log.d(TAG, "Has subscription and from license. Returning with success.")
                Toast.makeText(
                    this,
                    "Subscription is active. Activating license...",
                    Toast.LENGTH_SHORT
                ).show()
                returnToLicenseActivation(true)
            }
        } else {
            statusText.text = "One-time payment for lifetime access\nSecure card payment via Yoco"
            statusText.setTextColor(getColor(R.color.text_secondary))
        }
    }

    /**
     * The try/catch covers only the synchronous start. Errors reported through the checkout
     * callback are handled inside initiateYocoPayment.
     */
    private fun initiatePayment(plan: SubscriptionPlan) {
        try {
            progressBar.visibility = View.VISIBLE

            Log.d(TAG, "=== INITIATING YOCO PAYMENT ===")
            Log.d(TAG, "Plan: ${plan.itemName}")
            Log.d(TAG, "Amount: R${plan.price}")
            Log.d(TAG, "Testing Mode: $TESTING_MODE")

            // When the flag is on, success is posted 2000 ms later on the main handler with a
            // "TEST_" reference, and Yoco is never contacted.
            if (TESTING_MODE) {
                Log.d(TAG, "⚠️ TESTING MODE: Granting subscription without payment")
                statusText.text = "Testing mode: Granting subscription..."

                handler.postDelayed({
                    handlePaymentSuccess("TEST_" + System.currentTimeMillis(), plan)
                }, 2000)
            } else {
                initiateYocoPayment(plan)
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error initiating payment", e)
            progressBar.visibility = View.GONE
            statusText.text = "Error initiating payment"
            statusText.setTextColor(getColor(R.color.status_red))
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun initiateYocoPayment(plan: SubscriptionPlan) {
        Log.d(TAG, "🔐 YOCO: Processing Yoco payment")
        Log.d(TAG, "Amount: R${plan.price} (${plan.priceInCents} cents)")

        statusText.text = "Connecting to Yoco...\nSecure payment processing"

        // The callback body is wrapped in runOnUiThread, so views are updated on the main thread
        // whichever thread the helper calls back on.
        yocoHelper.createCheckout(
            plan.priceInCents,
            plan.itemName,
            pendingLicenseKey,
            plan.duration
        ) { result ->
            runOnUiThread {
                // A success flag and a non-null URL are both required. If either is missing, the
                // error branch runs and leaves the plan screen visible for another attempt.
                if (result.success && result.checkoutUrl != null) {
                    Log.d(TAG, "✅ YOCO: Checkout created successfully")
                    Log.d(TAG, "Checkout ID: ${result.checkoutId}")
                    Log.d(TAG, "Redirect URL: ${result.checkoutUrl}")

                    // The scroll container holding the plan UI is hidden so the WebView fills the
                    // screen; handlePaymentCancel reverses this.
                    findViewById<View>(R.id.scroll_container).visibility = View.GONE
                    paymentWebView.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE

                    paymentWebView.loadUrl(result.checkoutUrl)
                } else {
                    Log.e(TAG, "❌ YOCO: Failed to create checkout")
                    Log.e(TAG, "Error: ${result.errorMessage}")

                    progressBar.visibility = View.GONE
                    statusText.text = "Error creating payment session"
                    statusText.setTextColor(getColor(R.color.status_red))

                    Toast.makeText(
                        this,
                        "Payment Error: ${result.errorMessage}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * The subscription is saved before the dialog is shown, so it is stored even if Continue is
     * never pressed. Callers include the WebView client and the delayed handler, so UI work is
     * wrapped in runOnUiThread.
     */
    private fun handlePaymentSuccess(paymentRef: String, plan: SubscriptionPlan) {
        Log.d(TAG, "✅ Payment successful: $paymentRef for plan: ${plan.itemName}")

        subscriptionManager.saveSubscription(plan.itemName, plan.duration, paymentRef)

        runOnUiThread {
            progressBar.visibility = View.GONE
            // The scroll container is not restored here, because the non-cancelable dialog offers
            // only Continue, and Continue leaves this activity in both cases.
            paymentWebView.visibility = View.GONE

            AlertDialog.Builder(this)
                .setTitle("🎉 Success!")
                .setMessage("Your lifetime subscription has been activated successfully!")
                .setPositiveButton("Continue") { _, _ ->
                    if (intent.getBooleanExtra(EXTRA_FROM_LICENSE, false)) {
                        returnToLicenseActivation(true)
                    } else {
                        navigateToApp()
                    }
                }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * Shared by cancel URLs, failure URLs and the back-press confirmation. It returns the screen
     * to the plan view with a red status message.
     */
    private fun handlePaymentCancel() {
        Log.d(TAG, "Payment cancelled or failed")

        runOnUiThread {
            progressBar.visibility = View.GONE
            webViewProgress.visibility = View.GONE
            paymentWebView.visibility = View.GONE
            findViewById<View>(R.id.scroll_container).visibility = View.VISIBLE

            Toast.makeText(this, "Payment cancelled", Toast.LENGTH_SHORT).show()
            statusText.text = "Payment cancelled. Please try again."
            statusText.setTextColor(getColor(R.color.status_red))
        }
    }

    /**
     * The caller receives "subscription_activated" and the original license key, which may be
     * null. RESULT_CANCELED is used when success is false.
     */
    private fun returnToLicenseActivation(success: Boolean) {
        val resultIntent = Intent().apply {
            putExtra("subscription_activated", success)
            putExtra("license_key", pendingLicenseKey)
        }
        setResult(if (success) RESULT_OK else RESULT_CANCELED, resultIntent)
        finish()
    }

    private fun navigateToApp() {
        val intent = Intent(this, ManageLicensesActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK empties the existing back stack, so pressing back in
        // ManageLicensesActivity does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        // While the checkout page is showing, back asks for confirmation before abandoning the
        // payment; it never navigates the WebView's own history.
        if (paymentWebView.visibility == View.VISIBLE) {
            AlertDialog.Builder(this)
                .setTitle("Cancel Payment")
                .setMessage("Are you sure you want to cancel the payment?")
                .setPositiveButton("Yes") { _, _ ->
                    handlePaymentCancel()
                }
                .setNegativeButton("No", null)
                .show()
        } else {
            // When opened from license activation, leaving needs confirmation and returns
            // RESULT_CANCELED. Otherwise the default back behaviour applies.
            if (intent.getBooleanExtra(EXTRA_FROM_LICENSE, false)) {
                AlertDialog.Builder(this)
                    .setTitle("Cancel Subscription")
                    .setMessage("You need an active subscription to use subscription-based licenses. Cancel anyway?")
                    .setPositiveButton("Yes") { _, _ ->
                        returnToLicenseActivation(false)
                    }
                    .setNegativeButton("No", null)
                    .show()
            } else {
                super.onBackPressed()
            }
        }
    }
}
