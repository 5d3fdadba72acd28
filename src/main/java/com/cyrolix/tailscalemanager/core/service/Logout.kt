/*
 * Runs `tailscale logout` as root and wraps the outcome in a Result. A failed command's message is
 * stderr, or stdout when stderr is empty.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge

/** 注销。 */
suspend fun logout(): Result<Unit> {
    return try {
        val result = RootBridge.execute("${TailscaleController.tailscaleBin} logout")
        if (result.isSuccess) {
            Result.success(Unit)
        } else {
            Result.failure(Exception(result.stderr.ifEmpty { result.stdout }))
        }
    } catch (e: Exception) {
        // Exceptions from RootBridge are returned as a failure instead of being thrown to the
        // caller.
        Result.failure(e)
    }
}
