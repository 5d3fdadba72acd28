/*
 * Checks for an app update by fetching a JSON release document over HTTP on the IO dispatcher and
 * turning it into AppUpdateInfo. Whether an update exists comes from comparing the document's
 * versionCode with the installed versionCode that init caches. init has to run first. Without it
 * currentVersionCode stays 0, and any positive remote versionCode reports an update.
 */
package com.cyrolix.tailscalemanager.core.update

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.cyrolix.tailscalemanager.model.AppUpdateInfo
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Reads the release document (versionCode, versionName, changelog, downloadUrl, apkSize) and
 * compares it with the app's own versionCode from the manifest.
 */
object AppUpdateManager {
    /** Used unless the system property [UPDATE_URL_PROPERTY] names another address. */
    const val DEFAULT_UPDATE_URL = "https://updates.example.com/tailscale-manager/release.json"
    /**
     * Read on every check, so setting the property at runtime changes the next request.
     */
    const val UPDATE_URL_PROPERTY = "tailscalemanager.update.url"

    /**
     * Stays 0 until init reads the installed version.
     */
    private var currentVersionCode = 0L

    fun init(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        currentVersionCode = PackageInfoCompat.getLongVersionCode(info)
    }

    /** A network or parse failure is a failed Result. */
    suspend fun checkAppUpdate(): Result<AppUpdateInfo> = withContext(Dispatchers.IO) {
        // Any exception inside, including the IOException for a bad status, becomes a failed
        // Result instead of propagating.
        runCatching {
            // System.getProperty gives null when the property is unset, and the elvis then picks
            // the default address.
            val url = System.getProperty(UPDATE_URL_PROPERTY) ?: DEFAULT_UPDATE_URL
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            // Only HTTP 200 yields a body. Any other code throws, and finally disconnects the
            // connection in both cases.
            val body = try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw java.io.IOException("HTTP ${connection.responseCode}")
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val json = JSONObject(body)
            // getLong throws when versionCode is missing, which fails the whole Result. The other
            // fields fall back to empty strings instead. For example, remote 12 against installed
            // 11 gives hasUpdate true, and remote 11 gives false.
            val versionCode = json.getLong("versionCode")
            AppUpdateInfo(
                versionCode = versionCode,
                versionName = json.optString("versionName", ""),
                changelog = json.optString("changelog", ""),
                downloadUrl = json.optString("downloadUrl", ""),
                apkSize = json.optString("apkSize", ""),
                hasUpdate = versionCode > currentVersionCode,
            )
        }
    }
}
