/*
 * Gets a login URL by running the Tailscale binary as root. It first reuses an AuthURL already
 * reported by the status JSON. Otherwise it starts a login process and scans its merged stdout and
 * stderr for a login link for up to six seconds. Errors come back inside the Result and are not
 * thrown.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

suspend fun generateLoginUrl(): Result<String> {
    return try {
        // First check if we already have an AuthURL from status
        val statusResult = RootBridge.execute("${TailscaleController.tailscaleBin} status --json")
        if (statusResult.isSuccess) {
            val json = JSONObject(statusResult.stdout)
            val authUrl = json.optString("AuthURL", "")
            // A value that is non-empty and begins with http is returned at once, so no login
            // process is started; any other value falls through.
            if (authUrl.isNotEmpty() && authUrl.startsWith("http")) {
                return Result.success(authUrl)
            }
        }
        // Run login in background, read output for URL
        val process = ProcessBuilder("su", "-c", "${TailscaleController.tailscaleBin} login --qr=false 2>&1")
            .start()
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        var url = ""
        val startTime = System.currentTimeMillis()
        val timeout = 6000L
        // The loop polls for at most 6000 ms. Checking ready() before each readLine keeps the loop
        // from blocking when no output has arrived yet.
        while (System.currentTimeMillis() - startTime < timeout) {
            if (reader.ready()) {
                val line = reader.readLine() ?: continue
                val trimmed = line.trim()
                if (trimmed.startsWith("https://login.tailscale.com/a/")) {
                    url = trimmed
                    break
                }
                // Keep reading buffered lines without waiting
                continue
            }
            // When nothing is buffered, the loop suspends 100 ms between checks, so about 60 empty
            // polls fit in the timeout.
            delay(100)
        }
        if (url.isNotEmpty()) Result.success(url)
        else Result.failure(Exception("Timeout waiting for login URL"))
    } catch (e: Exception) {
        // A JSON parse error or a failure to start the process is turned into a failed Result.
        Result.failure(e)
    }
}
