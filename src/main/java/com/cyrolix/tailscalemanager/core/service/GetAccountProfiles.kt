/*
 * Lists saved account profiles by running the switch command with JSON output as root and mapping
 * each array element to an AccountProfile.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge
import com.cyrolix.tailscalemanager.model.AccountProfile
import org.json.JSONArray

suspend fun getAccountProfiles(): List<AccountProfile> {
    return try {
        val result = RootBridge.execute("${TailscaleController.tailscaleBin} switch --list --json")
        // A failed command or blank output gives an empty list instead of a parse error.
        if (result.isSuccess && result.stdout.trim().isNotEmpty()) {
            val arr = JSONArray(result.stdout)
            val list = mutableListOf<AccountProfile>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                // Missing keys default to empty strings, and selected defaults to false, so
                // partial entries still produce a profile.
                list.add(AccountProfile(
                    id = obj.optString("id", ""),
                    nickname = obj.optString("nickname", ""),
                    tailnet = obj.optString("tailnet", ""),
                    account = obj.optString("account", ""),
                    isSelected = obj.optBoolean("selected", false)
                ))
            }
            list
        } else emptyList()
    } catch (_: Exception) {
        emptyList()
    }
}
