/*
 * Builds a `tailscale set` command that selects or clears the exit node, runs it as root through
 * RootBridge and turns the outcome into a Result, with any thrown exception also returned as a
 * failure.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge

suspend fun setExitNodeCommand(allowLan: Boolean, nodeIpOrName: String): Result<Unit> {
    return try {
        val flag = if (allowLan) "--exit-node-allow-lan-access=true" else "--exit-node-allow-lan-access=false"
        // An empty name clears the exit node, and the LAN-access flag is then left out.
        val cmd = if (nodeIpOrName.isEmpty()) {
            "${TailscaleController.tailscaleBin} set --exit-node="
        } else {
            // Single-quoted so the shell takes the node name literally
            "${TailscaleController.tailscaleBin} set --exit-node='${nodeIpOrName.replace("'", "'\\''")}' $flag"
        }
        val result = RootBridge.execute(cmd)
        if (result.isSuccess || result.stderr.isEmpty()) Result.success(Unit)
        else Result.failure(Exception(result.stderr.ifEmpty { result.stdout }))
    } catch (e: Exception) { Result.failure(e) }
}
