/*
 * Builds the exit-node view by running two root shell commands: `tailscale status --json` supplies
 * the peers, and `tailscale debug prefs` supplies LAN access and whether a default route is
 * advertised. The prefs step is optional and guarded on its own. If it fails, advertising falls
 * back to Self.ExitNodeOption from the status JSON. Any failure or parse error in the status step
 * yields a default ExitNodeState.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge
import com.cyrolix.tailscalemanager.model.ExitNodePeer
import com.cyrolix.tailscalemanager.model.ExitNodeState
import org.json.JSONObject

/** 获取出口节点和广告路由状态 */
suspend fun getExitNodeState(): ExitNodeState {
    return try {
        val statusResult = RootBridge.execute("${TailscaleController.tailscaleBin} status --json")
        // A failed or blank status returns before prefs are queried at all.
        if (!statusResult.isSuccess || statusResult.stdout.trim().isEmpty()) {
            return ExitNodeState()
        }

        // 先获取 debug prefs 判断广告路由
        var allowLanAccess = false
        var advertiseDefault = false
        var advertiseFromPrefs = false

        val prefsResult =
            RootBridge.execute("${TailscaleController.tailscaleBin} debug prefs")
        try {
            if (prefsResult.isSuccess && prefsResult.stdout.trim().isNotEmpty()) {
                val prefs = JSONObject(prefsResult.stdout)
                allowLanAccess = prefs.optBoolean("ExitNodeAllowLANAccess", false)

                val routes = prefs.optJSONArray("AdvertiseRoutes")
                if (routes != null) {
                    for (i in 0 until routes.length()) {
                        val route = routes.optString(i)
                        if (route == "0.0.0.0/0" || route == "::/0") {
                            advertiseDefault = true
                            break
                        }
                    }
                }
                // This is set last, so a parse error midway leaves it false. allowLanAccess keeps
                // whatever value was already read.
                advertiseFromPrefs = true
            }
        } catch (_: Exception) {
        }

        val json = JSONObject(statusResult.stdout)
        val self = json.optJSONObject("Self")

        // debug prefs 失败时 fallback 到 Self.ExitNodeOption
        if (!advertiseFromPrefs) {
            // This overwrites any advertiseDefault value left by a prefs parse that threw partway.
            advertiseDefault = self?.optBoolean("ExitNodeOption", false) ?: false
        }

        var currentNodeName = ""
        var currentNodeIP = ""
        val availableNodes = mutableListOf<ExitNodePeer>()

        val peers = json.optJSONObject("Peer")
        if (peers != null) {
            val keys = peers.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Peer entries that are not JSON objects are skipped.
                val peer = peers.optJSONObject(key) ?: continue
                val isExitNodeOption = peer.optBoolean("ExitNodeOption", false)
                val isExitNode = peer.optBoolean("ExitNode", false)
                val hostName = peer.optString("HostName", "--")
                val tailIPs = peer.optJSONArray("TailscaleIPs")
                // Only the first Tailscale IP is used; a missing array gives "--", while an empty
                // array gives the empty string from optString.
                val tailIP = tailIPs?.optString(0) ?: "--"
                val online = peer.optBoolean("Online", false)

                // If several peers report ExitNode, the last one iterated wins, and it is recorded
                // even when it is not an ExitNodeOption.
                if (isExitNode) {
                    currentNodeName = hostName
                    currentNodeIP = tailIP
                }
                if (isExitNodeOption) {
                    availableNodes.add(
                        ExitNodePeer(
                            id = tailIP,
                            hostname = hostName,
                            ip = tailIP,
                            isCurrentExitNode = isExitNode,
                            isOnline = online,
                        )
                    )
                }
            }
        }

        ExitNodeState(
            currentExitNodeId = currentNodeIP,
            currentExitNodeName = currentNodeName,
            allowLanAccess = allowLanAccess,
            isAdvertisingExitNode = advertiseDefault,
            availablePeers = availableNodes,
        )
    } catch (_: Exception) {
        // Malformed status JSON lands here, which discards any prefs values already read.
        ExitNodeState()
    }
}
