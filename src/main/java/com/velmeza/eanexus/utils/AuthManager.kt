package com.velmeza.eanexus.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import com.velmeza.eanexus.WelcomeActivity

/**
 * Manager class for handling authentication state
 */
class AuthManager(private val context: Context) {
    private val TAG = "AuthManager"
    private val PREFS_NAME = "EA_NEXUS_PREFS"
    private val sharedPreferences: SharedPreferences = 
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    
    /**
     * Check if the user is logged in
     * @return True if the user is logged in, false otherwise
     */
    fun isLoggedIn(): Boolean {
        val isLoggedIn = sharedPreferences.getBoolean("is_logged_in", false)
        val emailActivated = sharedPreferences.getBoolean("email_activated", false)
        // All three checks must pass. A stored license key that is empty counts the same as a
        // missing one.
        val hasLicenseKey = !sharedPreferences.getString("license_key", null).isNullOrEmpty()
        
        // User is considered logged in only if all conditions are met
        return isLoggedIn && emailActivated && hasLicenseKey
    }
    
    /**
     * Get the email of the logged in user
     * @return The email or null if not logged in
     */
    fun getUserEmail(): String? {
        return sharedPreferences.getString("email", null)
    }
    
    /**
     * Get the mentor ID of the logged in user
     * @return The mentor ID or null if not logged in
     */
    fun getMentorId(): String? {
        return sharedPreferences.getString("mentor_id", null)
    }
    
    /**
     * Get the license key of the logged in user
     * @return The license key or null if not logged in
     */
    fun getLicenseKey(): String? {
        return sharedPreferences.getString("license_key", null)
    }
    
    /**
     * Logout the user by clearing all authentication-related preferences
     */
    fun logout() {
        Log.d(TAG, "Logging out user")
        
        // Flags are set to false rather than removed. isLoggedIn reads them with a false default,
        // so either way gives the same result.
        val editor = sharedPreferences.edit()
        editor.putBoolean("is_logged_in", false)
        editor.putBoolean("email_activated", false)
        editor.remove("email")
        editor.remove("mentor_id")
        editor.remove("license_key")
        editor.apply()
        
        Log.d(TAG, "User logged out successfully")
    }
    
    /**
     * Logout the user and navigate to WelcomeActivity
     */
    fun logoutAndNavigateToWelcome() {
        logout()
        
        val intent = Intent(context, WelcomeActivity::class.java)
        // CLEAR_TASK drops the existing back stack so Back cannot return to earlier screens. It
        // only takes effect together with NEW_TASK, which also allows starting from a non-Activity
        // context.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
        
        Log.d(TAG, "Navigated to WelcomeActivity")
    }
    
    /**
     * Save login credentials
     * @param email The user's email
     * @param mentorId The mentor ID
     * @param licenseKey The license key
     */
    fun saveLoginCredentials(email: String, mentorId: String, licenseKey: String) {
        Log.d(TAG, "Saving login credentials")
        
        // One editor, so all five values are applied together. Afterwards isLoggedIn is true
        // unless licenseKey is empty.
        val editor = sharedPreferences.edit()
        editor.putBoolean("is_logged_in", true)
        editor.putBoolean("email_activated", true)
        editor.putString("email", email)
        editor.putString("mentor_id", mentorId)
        editor.putString("license_key", licenseKey)
        editor.apply()
        
        Log.d(TAG, "Login credentials saved successfully")
    }
    
    /**
     * Update the user's license key
     * @param licenseKey The new license key
     */
    fun updateLicenseKey(licenseKey: String) {
        Log.d(TAG, "Updating license key")
        
        // Only the key changes. Passing an empty string makes isLoggedIn return false.
        sharedPreferences.edit()
            .putString("license_key", licenseKey)
            .apply()
        
        Log.d(TAG, "License key updated successfully")
    }
}
