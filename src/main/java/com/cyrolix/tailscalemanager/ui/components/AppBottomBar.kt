/*
 * Draws a three-item bottom navigation bar whose highlight is set by the caller. Each tap only
 * reports its key string through onSelect and changes no state here, so the caller must pass that
 * key back as selected for the highlight to move.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * With the defaults, the home item shows as selected and taps do nothing. A selected value that
 * matches none of the three keys highlights no item.
 */
@Composable
fun AppBottomBar(
    selected: String = "dashboard",
    onSelect: (String) -> Unit = {}
) {
    NavigationBar {
        NavigationBarItem(
            selected = selected == "dashboard",
            onClick = { onSelect("dashboard") },
            icon = { Icon(Icons.Filled.Dashboard, contentDescription = null) },
            label = { Text(text = "首页") }
        )
        NavigationBarItem(
            selected = selected == "devices",
            onClick = { onSelect("devices") },
            icon = { Icon(Icons.Default.Devices, contentDescription = null) },
            label = { Text(text = "设备") }
        )
        NavigationBarItem(
            selected = selected == "settings",
            onClick = { onSelect("settings") },
            icon = { Icon(Icons.Default.Settings, contentDescription = null) },
            label = { Text(text = "设置") }
        )
    }
}
