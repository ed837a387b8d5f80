/*
 * Compares the installed versionName with the latest version the backend reports, offers that
 * version in a three-button dialog and installs a downloaded APK. checkForUpdates runs the request
 * off the main thread. An UpdateAvailable result carries the VersionResponse that showUpdateDialog
 * and downloadAndInstallUpdate take. The only stored state is the skipped version string: the
 * dialog's Later button writes it, checkForUpdates reads it and clearSkippedVersion removes it.
 */
package com.velmeza.eanexus.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.velmeza.eanexus.api.ApiService
import com.velmeza.eanexus.api.VersionResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks the shop backend for a newer app version and offers it. The dialog needs an Activity
 * context, so MainActivity creates this with itself. A version the user put off with "Later" is
 * skipped until clearSkippedVersion.
 */
class VersionManager(private val context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "VersionManager"
        private const val PREFS_NAME = "VersionPrefs"
        private const val KEY_SKIPPED_VERSION = "skipped_version"
        // Used for the download and again for the install intent, so the installer receives the
        // file as a package archive.
        private const val APK_MIME_TYPE = "application/vnd.android.package-archive"
    }

    /**
     * Asks the backend for the latest version on the IO dispatcher. A forced (user-asked) check
     * offers a newer version even if it was skipped.
     */
    suspend fun checkForUpdates(apiService: ApiService, force: Boolean = false): UpdateCheckResult =
        withContext(Dispatchers.IO) {
            try {
                // execute() blocks until the response arrives, which is why the whole block runs
                // on Dispatchers.IO.
                val response = apiService.getLatestVersion().execute()
                val versionInfo = response.body()
                // An HTTP error or a missing body ends here, for example with "Version check
                // failed with code: 500".
                if (!response.isSuccessful || versionInfo == null) {
                    return@withContext UpdateCheckResult.Error("Version check failed with code: ${response.code()}")
                }
                if (!versionInfo.success) {
                    return@withContext UpdateCheckResult.Error("Version check failed")
                }

                // Without an installed versionName there is nothing to compare against, so this
                // returns an error rather than an update offer.
                val installedVersion = getInstalledVersion()
                    ?: return@withContext UpdateCheckResult.Error("Installed version unknown")
                val skippedVersion = prefs.getString(KEY_SKIPPED_VERSION, null)
                Log.d(TAG, "Installed: $installedVersion, latest: ${versionInfo.latestVersion}, skipped: $skippedVersion")

                when {
                    // The branch order matters: a version that is not newer is never offered, and
                    // the skip applies only when force is false. Example: latest 1.10, installed
                    // 1.9 and skipped 1.10 gives NoUpdateNeeded, or UpdateAvailable when forced.
                    compareVersions(versionInfo.latestVersion, installedVersion) <= 0 -> UpdateCheckResult.NoUpdateNeeded
                    // The skip matches the exact text, so any later version string is offered
                    // again.
                    !force && versionInfo.latestVersion == skippedVersion -> UpdateCheckResult.NoUpdateNeeded
                    else -> UpdateCheckResult.UpdateAvailable(versionInfo)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error checking for updates", e)
                // Any exception, network failures included, becomes an Error carrying its message
                // or a fixed text.
                UpdateCheckResult.Error(e.message ?: "Error checking for updates")
            }
        }

    /**
     * "Later" skips this version; "Remind Me" only closes the dialog, so the next check offers it again.
     */
    fun showUpdateDialog(
        versionInfo: VersionResponse,
        onUpdateNow: () -> Unit,
        onUpdateLater: () -> Unit,
        onRemindLater: () -> Unit
    ) {
        val message = buildString {
            append("Version ${versionInfo.latestVersion} is available.\n")
            append("You have version ${getInstalledVersion() ?: "unknown"}.")
            versionInfo.releaseNotes?.takeIf { it.isNotBlank() }?.let { append("\n\nWhat's new:\n$it") }
        }

        // The Builder needs an Activity context to show its window, and each button also closes
        // the dialog.
        AlertDialog.Builder(context)
            .setTitle("Update Available")
            .setMessage(message)
            .setPositiveButton("Update Now") { _, _ -> onUpdateNow() }
            .setNegativeButton("Later") { _, _ ->
                prefs.edit().putString(KEY_SKIPPED_VERSION, versionInfo.latestVersion).apply()
                // The skip is stored before onUpdateLater runs, so the callback already sees it.
                onUpdateLater()
            }
            .setNeutralButton("Remind Me") { _, _ -> onRemindLater() }
            .show()
    }

    /**
     * Downloads the APK at downloadUrl with DownloadManager and hands it to the package installer
     * once the download completes.
     */
    fun downloadAndInstallUpdate(activity: Activity, versionInfo: VersionResponse) {
        val downloadUrl = versionInfo.downloadUrl
        if (downloadUrl.isNullOrEmpty()) {
            Toast.makeText(activity, "Download link not available", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            // DownloadManager.Request throws for a URL that is not HTTP or HTTPS, and the catch
            // below reports that in a toast.
            val request = DownloadManager.Request(Uri.parse(downloadUrl))
                .setTitle("EA Nexus update")
                .setDescription("Version ${versionInfo.latestVersion}")
                .setMimeType(APK_MIME_TYPE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(
                    activity, Environment.DIRECTORY_DOWNLOADS, "eanexus-${versionInfo.latestVersion}.apk"
                )
            val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = downloadManager.enqueue(request)
            // The receiver is registered on the application context, so it outlives the Activity
            // if that closes during the download.
            val appContext = activity.applicationContext

            val receiver = object : BroadcastReceiver() {
                override fun onReceive(receiverContext: Context, intent: Intent) {
                    // Every finished download sends this broadcast. Only the one with this id is
                    // handled, and any other leaves the receiver registered.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return
                    // Unregistering on the first match means the install starts at most once per
                    // download.
                    appContext.unregisterReceiver(this)

                    // The URI is null when the download did not succeed, which is how a failure is
                    // detected here.
                    val apkUri = downloadManager.getUriForDownloadedFile(downloadId)
                    if (apkUri == null) {
                        Log.e(TAG, "Update download failed")
                        Toast.makeText(appContext, "Update download failed", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val installIntent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(apkUri, APK_MIME_TYPE)
                        // The installer needs read access to the content URI, and NEW_TASK is
                        // required to start an activity from a non-Activity context.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    appContext.startActivity(installIntent)
                }
            }
            ContextCompat.registerReceiver(
                appContext, receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                ContextCompat.RECEIVER_EXPORTED
            )

            Log.d(TAG, "Downloading update ${versionInfo.latestVersion} from $downloadUrl")
            Toast.makeText(activity, "Downloading update...", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Error downloading update", e)
            Toast.makeText(activity, "Error downloading update: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    fun clearSkippedVersion() {
        prefs.edit().remove(KEY_SKIPPED_VERSION).apply()
    }

    private fun getInstalledVersion(): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            Log.e(TAG, "Error reading installed version", e)
            null
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); missing parts count as 0.
     */
    private fun compareVersions(a: String, b: String): Int {
        // Non-digits are dropped from each part, so "2-beta" reads as 2, "0-rc1" reads as 1 and a
        // part with no digits reads as 0.
        val partsA = a.split(".").map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }
        val partsB = b.split(".").map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }
        // Example: "1.10" against "1.9" gives [1, 10] and [1, 9] and returns 1 at the second part.
        // "1.2" against "1.2.0" pads the shorter list with 0 and returns 0.
        for (i in 0 until maxOf(partsA.size, partsB.size)) {
            val diff = partsA.getOrElse(i) { 0 } - partsB.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }
}
