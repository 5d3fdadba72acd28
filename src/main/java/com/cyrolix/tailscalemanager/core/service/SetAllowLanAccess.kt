/*
 * Sets exit-node LAN access by running tailscale set directly under root rather than through
 * executeTailscaleSet.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge

suspend fun setAllowLanAccess(allow: Boolean): Result<Unit> {
    return try {
        val flag = if (allow) "--exit-node-allow-lan-access=true" else "--exit-node-allow-lan-access=false"
        val result = RootBridge.execute("${TailscaleController.tailscaleBin} set $flag")
        // The call succeeds unless the run failed and wrote to stderr, and that text becomes the
        // error message.
        if (result.isSuccess || result.stderr.isEmpty()) Result.success(Unit)
        else Result.failure(Exception(result.stderr.ifEmpty { result.stdout }))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
