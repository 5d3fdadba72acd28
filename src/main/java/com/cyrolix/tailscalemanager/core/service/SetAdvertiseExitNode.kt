/*
 * Turns exit-node advertising on or off. Enabling first turns on kernel forwarding and adds NAT
 * rules, and disabling removes those rules. The tailscale set flag is applied after either branch,
 * and any thrown exception becomes a failed Result.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge

suspend fun setAdvertiseExitNode(enabled: Boolean): Result<Unit> {
    return try {
        if (enabled) {
            // Turn on IP forwarding and masquerade outgoing traffic on Wi-Fi and mobile interfaces
            RootBridge.execute("echo 1 > /proc/sys/net/ipv4/ip_forward")
            RootBridge.execute("echo 1 > /proc/sys/net/ipv6/conf/all/forwarding")
            // The -C check runs first, so enabling again adds the rule only when it is missing and
            // never duplicates it.
            RootBridge.execute("iptables -t nat -C POSTROUTING -o wlan+ -j MASQUERADE 2>/dev/null || iptables -t nat -A POSTROUTING -o wlan+ -j MASQUERADE 2>/dev/null")
            RootBridge.execute("iptables -t nat -C POSTROUTING -o rmnet+ -j MASQUERADE 2>/dev/null || iptables -t nat -A POSTROUTING -o rmnet+ -j MASQUERADE 2>/dev/null")
        } else {
            // Each call deletes one matching rule, and the forwarding sysctls are left as they
            // are.
            RootBridge.execute("iptables -t nat -D POSTROUTING -o wlan+ -j MASQUERADE 2>/dev/null")
            RootBridge.execute("iptables -t nat -D POSTROUTING -o rmnet+ -j MASQUERADE 2>/dev/null")
        }
        val flag = if (enabled) "--advertise-exit-node=true" else "--advertise-exit-node=false"
        val result = RootBridge.execute("${TailscaleController.tailscaleBin} set $flag")
        if (result.isSuccess || result.stderr.isEmpty()) Result.success(Unit)
        else Result.failure(Exception(result.stderr.ifEmpty { result.stdout }))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
