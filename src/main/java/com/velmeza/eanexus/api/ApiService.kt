package com.velmeza.eanexus.api

// Extension functions for LicenseResponse
fun LicenseResponse.isLicenseUsable(): Boolean {
    // A failed response is never usable, whatever the subscription fields say.
    if (!success) return false
    
    // Subscription licenses need subscriptionActive to be exactly true; null counts as unusable.
    return if (!requiresSubscription) {
        // Perpetual license - always usable
        true
    } else {
        // Subscription license - only usable if active
        subscriptionActive == true
    }
}

fun LicenseResponse.getLicenseTypeDisplay(): String {
    return when {
        !requiresSubscription -> "Perpetual License"
        subscriptionActive == true -> "Subscription (Active)"
        subscriptionActive == false -> "Subscription (Inactive)"
        else -> "Unknown"
    }
}

fun LicenseResponse.getStatusMessage(): String {
    return when {
        // This is checked first, so a failed response shows its error rather than a license type.
        !success -> error ?: "License validation failed"
        !requiresSubscription -> "License active - No subscription required"
        subscriptionActive == true -> "License active - Subscription is active"
        subscriptionActive == false -> "License requires active subscription"
        subscriptionActive == null -> "License requires subscription management"
        else -> "Unknown license status"
    }
}
