/*
 * Signs a user in. It checks the email and password locally, then sends them with apiKey through
 * ApiService's asynchronous loginUser call. On success it stores the user ID, and the token,
 * license key and profile when present, through CredentialsManager, passes the token and key to
 * ApiService, and moves on to SubscriptionActivity. onCreate must run before loginUser, since it
 * sets binding, apiService and credentialsManager. While a request is pending, the button is
 * disabled and the progress bar is shown; both Retrofit callbacks restore them.
 */
package com.velmeza.eanexus

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.velmeza.eanexus.api.ApiService
import com.velmeza.eanexus.api.LoginRequest
import com.velmeza.eanexus.api.LoginResponse
import com.velmeza.eanexus.databinding.ActivityLoginBinding
import com.velmeza.eanexus.utils.CredentialsManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    /**
     * lateinit, so reading it before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityLoginBinding

    // Single thread executor, shut down in onDestroy
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // Store the API key as an instance variable
    private val apiKey = "YOUR_API_KEY"

    private lateinit var apiService: ApiService
    private lateinit var credentialsManager: CredentialsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialize services
        apiService = ApiService.create(this, true)
        
        // Initialize credentials manager
        credentialsManager = CredentialsManager(this)

        // Ensure progress bar is invisible initially
        binding.progressBar.visibility = View.GONE

        // Set up click listeners
        binding.loginButton.setOnClickListener {
            loginUser()
        }

        binding.registerLink.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
            // The login screen is finished after opening registration, so Back from registration
            // does not return here.
            finish()
        }

        binding.forgotPasswordLink.setOnClickListener {
            Toast.makeText(this, "Forgot password functionality coming soon",
                Toast.LENGTH_SHORT).show()
        }
    }

    private fun loginUser() {
        // Both fields are trimmed, so leading and trailing spaces in the password are dropped
        // before sending.
        val email = binding.emailInput.text.toString().trim()
        val password = binding.passwordInput.text.toString().trim()

        // Input validation
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // Validation stops at the first failing field; with both fields empty, only the email
            // error is shown.
            binding.emailInput.error = "Valid email is required"
            return
        }

        if (password.isEmpty()) {
            binding.passwordInput.error = "Password is required"
            return
        }

        // Show loading state, disable button
        binding.loginButton.isEnabled = false
        // Disabling the button stops a second request being queued while one is pending.
        binding.progressBar.visibility = View.VISIBLE

        // Create login request
        val loginRequest = LoginRequest(email, password, apiKey)
        Log.d("LoginRequest", "Sending login request")

        // Make API call
        apiService.loginUser(loginRequest).enqueue(object : Callback<LoginResponse> {
            // Retrofit on Android delivers callbacks on the main thread, which is why views are
            // changed here directly.
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                // Restore UI
                binding.progressBar.visibility = View.GONE
                binding.loginButton.isEnabled = true

                // Log response for debugging
                Log.d("LoginResponse", "HTTP Code: ${response.code()}")
                Log.d("LoginResponse", "Raw Response: ${response.raw()}")

                val loginResponse = response.body()
                Log.d("LoginResponse", "Parsed Body: ${if (loginResponse != null) "present" else "null"}")

                // Three things are needed for success: an HTTP 2xx code, a parsed body, and the
                // body's success flag; a 200 whose body has success false goes to the error
                // branch.
                if (response.isSuccessful && loginResponse != null && loginResponse.success) {
                    // Login successful
                    val userId = loginResponse.userId
                    val authToken = loginResponse.token
                    val user = loginResponse.user
                    val licenseKey = loginResponse.licenseKey
                    
                    // Only userId is required to continue; the token, license key and user are
                    // each saved only when present.
                    if (userId != null) {
                        credentialsManager.saveUserId(userId.toString())
                        
                        // Save auth token if present
                        if (authToken != null) {
                            credentialsManager.saveAuthToken(authToken)
                            ApiService.setAuthToken(authToken)
                        }
                        
                        // Save license key if present
                        if (licenseKey != null) {
                            credentialsManager.saveLicenseKey(licenseKey)
                            ApiService.setLicenseKey(licenseKey)
                        }
                        
                        // Store user info if available
                        if (user != null) {
                            credentialsManager.saveUserName(user.name)
                            credentialsManager.saveUserEmail(user.email)
                        }

                        // Launch the SubscriptionActivity with the user ID
                        val intent = Intent(this@LoginActivity, SubscriptionActivity::class.java)
                        // The receiving activity has to read this extra as an Int under the key
                        // "userId".
                        intent.putExtra("userId", userId.toInt())
                        startActivity(intent)
                        // Finishing here keeps Back from returning to the login form after signing
                        // in.
                        finish()
                    } else {
                        // In this case nothing is saved and the user stays on the login screen.
                        Log.e("LoginError", "User ID is null despite success")
                        Toast.makeText(this@LoginActivity, "Login succeeded but user ID is missing",
                            Toast.LENGTH_LONG).show()
                    }
                } else {
                    // Handle error from API
                    val errorMessage = when {
                        // 401 and 404 get fixed messages; any other code uses the body's error
                        // first, then the raw error body text, then "Login failed". For example, a
                        // 500 with no parsed body and an error body of "Server down" shows "Server
                        // down".
                        response.code() == 401 -> "Invalid email or password. Please try again."
                        response.code() == 404 -> "Account not found. Please check your email or register."
                        else -> loginResponse?.error ?: response.errorBody()?.string() ?: "Login failed"
                    }

                    Log.e("LoginError", "Error: $errorMessage, Code: ${response.code()}")
                    Toast.makeText(this@LoginActivity, errorMessage, Toast.LENGTH_LONG).show()

                    // Highlight the input fields for 401/404 errors
                    if (response.code() == 401 || response.code() == 404) {
                        // Field errors are set only for 401 and 404; other failures show just the
                        // toast.
                        binding.emailInput.error = "Check your credentials"
                        binding.passwordInput.error = "Check your credentials"
                        binding.emailInput.requestFocus()
                    }
                }
            }

            // Retrofit calls this for network or conversion failures, not for HTTP error codes,
            // which arrive in onResponse.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                // Restore UI
                binding.progressBar.visibility = View.GONE
                binding.loginButton.isEnabled = true

                // Log network error
                Log.e("LoginError", "Network failure: ${t.message}", t)
                Toast.makeText(this@LoginActivity, "Network error: ${t.message}",
                    Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown accepts no new tasks but lets queued ones finish.
        executor.shutdown()
    }
}
