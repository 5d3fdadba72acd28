/*
 * Runs `tailscale switch` as root with the given account id or name, failing with stderr, or with
 * stdout when stderr is empty.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge

suspend fun switchAccountCommand(idOrName: String): Result<Unit> {
    // An embedded quote closes the quoting, is escaped and reopens it, so a'b becomes 'a'\''b'.
    return try {
        // Single-quoted so the shell takes the account name literally
        val result = RootBridge.execute("${TailscaleController.tailscaleBin} switch '${idOrName.replace("'", "'\\''")}'")
        if (result.isSuccess) Result.success(Unit)
        else Result.failure(Exception(result.stderr.ifEmpty { result.stdout }))
    } catch (e: Exception) { Result.failure(e) }
}
