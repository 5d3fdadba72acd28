/*
 * Cleans a requested hostname and applies it as root with `tailscale set`, falling back to
 * `tailscale up` when `set` fails and writes to stderr.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge

suspend fun updateHostnameCommand(newHostname: String): Result<Unit> {
    return try {
        // Spaces become hyphens, then everything but letters, digits and hyphens is dropped, so "
        // My Phone!" becomes "My-Phone".
        val sanitized = newHostname.trim().replace(" ", "-")
            .filter { it.isLetterOrDigit() || it == '-' }
        // Input made only of symbols stops here without running any command.
        if (sanitized.isEmpty()) return Result.failure(Exception("Hostname cannot be empty"))

        val result = RootBridge.execute("${TailscaleController.tailscaleBin} set --hostname=$sanitized")
        if (result.isSuccess || result.stderr.isEmpty()) return Result.success(Unit)

        // "set" failed, retry through "up", with no other flag so the network preferences stay
        val fallback = RootBridge.execute(
            "${TailscaleController.tailscaleBin} up --hostname=$sanitized"
        )
        if (fallback.isSuccess || fallback.stderr.isEmpty()) Result.success(Unit)
        else Result.failure(Exception(
            fallback.stderr.ifEmpty { result.stderr }
        ))
    } catch (e: Exception) { Result.failure(e) }
}
