/*
 * Builds the peer list from the status JSON. Each entry of the Peer object becomes a
 * TailscaleDevice, and the list is sorted by host name, ignoring case. A failed command, blank
 * output or a parse error all give an empty list.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge
import com.cyrolix.tailscalemanager.model.TailscaleDevice
import org.json.JSONObject

suspend fun getDeviceList(): List<TailscaleDevice> {
    return try {
        val result = RootBridge.execute("${TailscaleController.tailscaleBin} status --json")
        if (result.isSuccess && result.stdout.trim().isNotEmpty()) {
            val json = JSONObject(result.stdout)
            val peers = json.optJSONObject("Peer")
            val devices = mutableListOf<TailscaleDevice>()
            if (peers != null) {
                val keys = peers.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    // Peer values that are not JSON objects are skipped.
                    val peer = peers.optJSONObject(k) ?: continue
                    // The map key is used as the id when ID is absent. The first TailscaleIPs
                    // entry is the shown address, or -- when the array is missing.
                    // TailscaleVersion falls back to Version. isSelf is false here because only
                    // Peer entries are read.
                    devices.add(TailscaleDevice(
                        id = peer.optString("ID", k),
                        name = peer.optString("HostName", "--"),
                        ip = peer.optJSONArray("TailscaleIPs")?.optString(0) ?: "--",
                        os = peer.optString("OS", "unknown"),
                        version = peer.optString("TailscaleVersion", peer.optString("Version", "")),
                        isOnline = peer.optBoolean("Online", false),
                        isSelf = false,
                        curAddr = peer.optString("CurAddr", ""),
                        relay = peer.optString("Relay", ""),
                        lastSeen = peer.optString("LastSeen", ""),
                        isExitNode = peer.optBoolean("ExitNode", false)
                    ))
                }
            }
            // Sorting on the lowercased name puts "alpha" before "Beta". sortedBy is stable, so
            // equal names keep their key iteration order.
            devices.sortedBy { it.name.lowercase() }
        } else emptyList()
    } catch (_: Exception) {
        emptyList()
    }
}
