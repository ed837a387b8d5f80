/*
 * Collects a name, email, password and optional mentor ID, checks them locally, then posts a
 * RegisterRequest through ApiService and acts on the reply. onCreate must run first, because it
 * builds the view binding, the ApiService and the CredentialsManager that registerUser and its
 * callback use. On a successful reply that carries a user ID, the ID and any license key are
 * stored through CredentialsManager, the key is also passed to ApiService.setLicenseKey, and the
 * user moves on to SubscriptionActivity; otherwise a toast explains the error. The register button
 * is disabled while a request is in flight and re-enabled in both callback paths.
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
import com.velmeza.eanexus.api.RegisterRequest
import com.velmeza.eanexus.api.RegisterResponse
import com.velmeza.eanexus.databinding.ActivityRegisterBinding
import com.velmeza.eanexus.utils.CredentialsManager
import java.util.concurrent.Executors
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRegisterBinding
    private lateinit var apiService: ApiService
    private lateinit var credentialsManager: CredentialsManager
    /**
     * Sent as the last field of every RegisterRequest built in registerUser.
     */
    private val apiKey = "YOUR_API_KEY"
    private val executor = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        apiService = ApiService.create(this, true)
        credentialsManager = CredentialsManager(this)

        binding.progressBar.visibility = View.GONE

        binding.registerButton.setOnClickListener { registerUser() }
        binding.loginLink.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * Validation stops at the first failing field, so only one error shows at a time; for example,
     * an empty name with a bad email flags just the name. The password is trimmed before its
     * length check, so leading or trailing spaces don't count toward the 8 characters.
     */
    private fun registerUser() {
        val name = binding.nameInput.text.toString().trim()
        val email = binding.emailInput.text.toString().trim()
        val password = binding.passwordInput.text.toString().trim()
        val mentorId = binding.mentorIdInput.text.toString().trim()

        if (name.isEmpty()) {
            binding.nameInput.error = "Name is required"
            return
        }
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.emailInput.error = "Valid email is required"
            return
        }
        if (password.length < 8) {
            binding.passwordInput.error = "Password must be at least 8 characters"
            return
        }

        // Disabling the button keeps a second tap from sending a duplicate request until
        // onResponse or onFailure re-enables it.
        binding.registerButton.isEnabled = false
        binding.progressBar.visibility = View.VISIBLE

        // A blank mentor ID is sent as null rather than as an empty string.
        val request = RegisterRequest(name, email, password, if (mentorId.isEmpty()) null else mentorId, apiKey)
        Log.d("RegisterRequest", "Sending request")

        apiService.registerUser(request).enqueue(object : Callback<RegisterResponse> {
            override fun onResponse(call: Call<RegisterResponse>, response: Response<RegisterResponse>) {
                binding.progressBar.visibility = View.GONE
                binding.registerButton.isEnabled = true

                Log.d("RegisterResponse", "HTTP Code: ${response.code()}")
                Log.d("RegisterResponse", "Raw Response: ${response.raw()}")
                val body = response.body()
                Log.d("RegisterResponse", "Parsed Body: $body")

                // A 2xx code alone isn't enough, because the body must also report success; a null
                // body falls through to the error branch.
                if (response.isSuccessful && body?.success == true) {
                    val userId = body.userId
                    val licenseKey = body.licenseKey

                    // Navigation happens only when a user ID is present; a missing license key is
                    // tolerated and simply skipped.
                    if (userId != null) {
                        credentialsManager.saveUserId(userId.toString())

                        if (licenseKey != null) {
                            credentialsManager.saveLicenseKey(licenseKey)
                            ApiService.setLicenseKey(licenseKey)
                        }

                        val intent = Intent(this@RegisterActivity, SubscriptionActivity::class.java)
                        // The extra carries userId in its original type, while the stored copy is
                        // its string form.
                        intent.putExtra("userId", userId)
                        startActivity(intent)
                        finish()
                    } else {
                        Log.e("RegisterError", "User ID is null despite success")
                        Toast.makeText(this@RegisterActivity, "Registration succeeded but user ID is missing", Toast.LENGTH_LONG).show()
                    }
                } else {
                    // A 409 always gets the fixed duplicate-email message; any other code uses the
                    // body's error first, then the raw error body text, then a generic message.
                    val errorMessage = when (response.code()) {
                        409 -> "This email is already registered. Please use a different email."
                        else -> body?.error ?: response.errorBody()?.string() ?: "Registration failed"
                    }
                    Log.e("RegisterError", "Error: $errorMessage, Code: ${response.code()}")
                    Toast.makeText(this@RegisterActivity, errorMessage, Toast.LENGTH_LONG).show()

                    if (response.code() == 409) {
                        binding.emailInput.error = "Email already registered"
                        binding.emailInput.requestFocus()
                    }
                }
            }

            // Runs when no HTTP response arrived, for example with no connection; the UI is
            // restored the same way as in onResponse so the user can retry.
            override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                binding.progressBar.visibility = View.GONE
                binding.registerButton.isEnabled = true
                Log.e("RegisterError", "Network failure: ${t.message}", t)
                Toast.makeText(this@RegisterActivity, "Network error: ${t.message}", Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
    }
}
