package com.velmeza.eanexus

/**
 * One stored license as ManageLicensesActivity lists it. expiryDate is in epoch milliseconds,
 * 0 when the license does not expire.
 */
data class LicenseInfo(
    val licenseKey: String,
    val productName: String,
    val expiryDate: Long,
    val isActive: Boolean,
    val requiresSubscription: Boolean,
    val subscriptionActive: Boolean?,
    val subscriptionType: String,
    val canBeActivated: Boolean
)
