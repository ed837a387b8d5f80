/*
 * Shows a splash layout, waits two seconds on the main thread, then routes the user based on flags
 * stored in the EA_NEXUS_PREFS shared preferences. A returning user needs is_logged_in,
 * email_activated and a saved license_key, and that key must equal the one LicenseValidator
 * reports as active before MainActivity opens; on a mismatch those stored values are cleared and
 * the user goes to WelcomeActivity. Anyone else goes to WelcomeActivity if overlay permission is
 * already granted, or to PermissionActivity if not. Each route finishes the splash so Back cannot
 * return to it.
 */
package com.velmeza.eanexus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.velmeza.eanexus.utils.LicenseValidator

class SplashActivity : AppCompatActivity() {
    
    private val TAG = "SplashActivity"
    private val SPLASH_DELAY_MS = 2000L // 2 seconds
    /**
     * Bound to the main looper so the delayed navigation runs on the UI thread; this same handler
     * is cleared in onDestroy.
     */
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        
        // Use Handler to add delay before navigating
        handler.postDelayed({
            checkLoginStatusAndNavigate()
        }, SPLASH_DELAY_MS)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving during the delay, with Back say, cancels the navigation.
        handler.removeCallbacksAndMessages(null)
    }
    
    private fun checkLoginStatusAndNavigate() {
        val sharedPrefs = getSharedPreferences("EA_NEXUS_PREFS", Context.MODE_PRIVATE)
        val isLoggedIn = sharedPrefs.getBoolean("is_logged_in", false)
        val emailActivated = sharedPrefs.getBoolean("email_activated", false)
        val licenseKey = sharedPrefs.getString("license_key", null)
        
        Log.d(TAG, "Login status check:")
        Log.d(TAG, "- Is logged in: $isLoggedIn")
        Log.d(TAG, "- Email activated: $emailActivated") 
        Log.d(TAG, "- Has saved license: ${!licenseKey.isNullOrEmpty()}")
        
        // Check if user is logged in, email is activated and a license is saved
        if (isLoggedIn && emailActivated && !licenseKey.isNullOrEmpty()) {
            Log.d(TAG, "User previously logged in - checking license validity")
            
            // Verify license is still active using LicenseValidator
            val licenseValidator = LicenseValidator(this)
            val activeLicenseKey = licenseValidator.getActiveLicenseKey()
            
            // An empty active key, or one that differs from the saved key, counts as no active
            // license; for example, a saved key that no longer matches what LicenseValidator
            // returns sends the user back to WelcomeActivity.
            if (!activeLicenseKey.isNullOrEmpty() && activeLicenseKey == licenseKey) {
                Log.d(TAG, "Active license found - navigating to MainActivity")
                navigateToMainActivity()
            } else {
                Log.d(TAG, "No active license found - navigating to WelcomeActivity")
                // Clearing before navigating makes the next launch take the not-logged-in path
                // instead of repeating this license check.
                clearLoginStatus()
                navigateToWelcomeActivity()
            }
        } else {
            Log.d(TAG, "User not logged in - checking permissions")
            checkPermissionsAndNavigate()
        }
    }
    
    private fun checkPermissionsAndNavigate() {
        val hasOverlayPermission = PermissionActivity.isOverlayPermissionGranted(this)
        
        if (hasOverlayPermission) {
            Log.d(TAG, "Overlay permission granted - navigating to WelcomeActivity")
            navigateToWelcomeActivity()
        } else {
            Log.d(TAG, "Overlay permission not granted - navigating to PermissionActivity")
            navigateToPermissionActivity()
        }
    }
    
    private fun navigateToMainActivity() {
        Log.d(TAG, "Starting MainActivity")
        val intent = Intent(this, MainActivity::class.java).apply {
            // NEW_TASK combined with CLEAR_TASK removes every activity already in the task, so
            // Back from the destination leaves the app.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }
    
    private fun navigateToWelcomeActivity() {
        Log.d(TAG, "Starting WelcomeActivity")
        val intent = Intent(this, WelcomeActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }
    
    private fun navigateToPermissionActivity() {
        Log.d(TAG, "Starting PermissionActivity")
        // Unlike the other two routes, no task flags are set here, so the existing task is kept;
        // finish still removes the splash.
        val intent = Intent(this, PermissionActivity::class.java)
        startActivity(intent)
        finish()
    }
    
    private fun clearLoginStatus() {
        Log.d(TAG, "Clearing login status")
        val sharedPrefs = getSharedPreferences("EA_NEXUS_PREFS", Context.MODE_PRIVATE)
        with(sharedPrefs.edit()) {
            putBoolean("is_logged_in", false)
            putBoolean("email_activated", false)
            // license_key is removed outright rather than blanked, so the next getString call
            // returns null.
            remove("license_key")
            apply()
        }
    }
}
