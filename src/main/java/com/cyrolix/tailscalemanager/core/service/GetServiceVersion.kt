/*
 * Returns the first line of `tailscale version` run as root, or an empty string on failure, blank
 * output or exception.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge

/** 获取 tailscale 版本 */
suspend fun getServiceVersion(): String {
    try {
        val result = RootBridge.execute("${TailscaleController.tailscaleBin} version | head -n 1")
        if (result.isSuccess && result.stdout.trim().isNotEmpty()) {
            // Trimming before splitting drops leading blank lines, so the first real line is
            // returned.
            return result.stdout.trim().lineSequence().firstOrNull()?.trim() ?: ""
        }
    } catch (_: Exception) {
    }
    return ""
}
