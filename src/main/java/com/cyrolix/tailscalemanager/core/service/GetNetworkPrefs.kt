/*
 * Reads tailscaled preferences as JSON from `tailscale debug prefs`, run as root, and maps them
 * onto TailscaleNetworkPrefs. A failed command, blank output or a parse error returns the default
 * object.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge
import com.cyrolix.tailscalemanager.model.TailscaleNetworkPrefs
import org.json.JSONObject

/** 获取 tailscaled 网络偏好（shields_up, accept_dns, accept_routes, auto_update） */
suspend fun getNetworkPrefs(): TailscaleNetworkPrefs {
    try {
        val result = RootBridge.execute("${TailscaleController.tailscaleBin} debug prefs")
        if (!result.isSuccess || result.stdout.trim().isEmpty()) return TailscaleNetworkPrefs()

        val json = JSONObject(result.stdout)
        val shieldsUp = json.optBoolean("ShieldsUp", false)
        return TailscaleNetworkPrefs(
            // shields_up=true 表示阻止入站连接，对应 allowIncoming = false
            // shields_up=false（默认）表示允许入站连接，对应 allowIncoming = true
            allowIncoming = !shieldsUp,
            useTailscaleDns = json.optBoolean("CorpDNS", true),
            acceptSubnetRoutes = json.optBoolean("RouteAll", false),
            autoUpdate = json.optJSONObject("AutoUpdate")?.optBoolean("Apply", true) ?: true,
        )
    } catch (_: Exception) {
        return TailscaleNetworkPrefs()
    }
}
