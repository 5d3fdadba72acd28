/*
 * Pings a host through the tailscale binary under root and turns its text output into a
 * PingResult, returning a failed result instead of throwing.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge
import com.cyrolix.tailscalemanager.model.PingResult

suspend fun pingDevice(ipOrHost: String): PingResult {
    return try {
        // Single-quote the target so it is passed to the root shell as one literal argument
        val quotedTarget = "'" + ipOrHost.replace("'", "'\\''") + "'"
        val result = RootBridge.execute(
            "${TailscaleController.tailscaleBin} ping --c=2 --timeout=4s $quotedTarget"
        )
        val output = if (result.stdout.isNotEmpty()) result.stdout else result.stderr
        val trimmed = output.trim()
        // Captures the path after "via" and a latency such as "12ms" or "1.5s"; for "pong from x
        // via DERP(fra) in 40ms", group 1 is "DERP(fra)".
        val pongRegex = Regex("pong from .*? via (.+?) in (\\d+(?:\\.\\d+)?m?s)", RegexOption.IGNORE_CASE)
        val match = pongRegex.find(trimmed)
        if (match != null) {
            val via = match.groupValues[1].trim()
            val latency = match.groupValues[2].trim()
            // Any path naming DERP counts as relayed; anything else counts as direct.
            val direct = !via.contains("DERP", true)
            PingResult(true, direct, via, latency, trimmed)
        } else if (result.isSuccess && trimmed.contains("pong from")) {
            PingResult(true, false, "Relay", "", trimmed)
        } else {
            PingResult(false, false, "", "", trimmed.ifEmpty { "Ping 超时无响应" })
        }
    } catch (e: Exception) {
        PingResult(false, false, "", "", e.localizedMessage ?: "Ping 执行异常")
    }
}
