/*
 * Summarises the local node from the status JSON into a DeviceStatus: the host name and first
 * address from Self, the backend state, any pending AuthURL and the first user entry. A failed
 * command, blank output or a parse error all produce the default DeviceStatus().
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge
import com.cyrolix.tailscalemanager.model.DeviceStatus
import org.json.JSONObject

suspend fun getDeviceStatus(): DeviceStatus {
    return try {
        val result = RootBridge.execute("${TailscaleController.tailscaleBin} status --json")
        if (result.isSuccess && result.stdout.trim().isNotEmpty()) {
            val json = JSONObject(result.stdout)
            val selfObj = json.optJSONObject("Self")
            // An empty or absent HostName becomes --. The address below follows the same
            // placeholder rule.
            val name = selfObj?.optString("HostName")?.ifEmpty { "--" } ?: "--"
            // Prefer the Self entry's addresses, fall back to the top-level list
            val ip = (selfObj?.optJSONArray("TailscaleIPs") ?: json.optJSONArray("TailscaleIPs"))
                ?.optString(0)?.ifEmpty { "--" } ?: "--"
            // A missing BackendState is treated as Stopped.
            val state = json.optString("BackendState", "Stopped")
            val authUrl = json.optString("AuthURL", "")
            val userObj = json.optJSONObject("User")
            var account = ""
            var displayName = ""
            if (userObj != null && userObj.length() > 0) {
                // Only the first key of the User map is read, so with several users the one
                // reported depends on key iteration order.
                val firstKey = userObj.keys().next()
                val firstUser = userObj.optJSONObject(firstKey)
                account = firstUser?.optString("LoginName", "") ?: ""
                displayName = firstUser?.optString("DisplayName", "") ?: ""
            }
            // Arguments are positional, so their order must match the DeviceStatus constructor.
            DeviceStatus(name, ip, account, displayName, state, authUrl)
        } else {
            DeviceStatus()
        }
    } catch (_: Exception) {
        DeviceStatus()
    }
}
