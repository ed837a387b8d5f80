/*
 * Three outcomes let callers use an exhaustive when: a newer version with its details, nothing to
 * offer, or a failure message.
 */
package com.velmeza.eanexus.utils

import com.velmeza.eanexus.api.VersionResponse

/**
 * Outcome of VersionManager.checkForUpdates.
 */
sealed class UpdateCheckResult {
    data class UpdateAvailable(val versionInfo: VersionResponse) : UpdateCheckResult()
    object NoUpdateNeeded : UpdateCheckResult()
    data class Error(val message: String) : UpdateCheckResult()
}
