/*
 * Shows three switches bound to the current network preferences and a reset button in a scrolling
 * column. Each switch only reports the new value through its callback. Because checked comes from
 * prefs, a switch moves only when the caller passes updated prefs back in. When moduleEnabled is
 * false, all four controls, reset included, are disabled.
 */
package com.cyrolix.tailscalemanager.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.model.TailscaleNetworkPrefs
import com.cyrolix.tailscalemanager.ui.components.SwitchRow

/**
 * The daemon's network preferences; every control is disabled unless [moduleEnabled].
 */
@Composable
fun SettingsScreen(
    prefs: TailscaleNetworkPrefs,
    moduleEnabled: Boolean,
    onAllowIncomingChange: (Boolean) -> Unit,
    onUseTailscaleDnsChange: (Boolean) -> Unit,
    onAcceptSubnetRoutesChange: (Boolean) -> Unit,
    onResetAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Scroll is applied before padding, so the padding belongs to the scrolling content instead of
    // framing the viewport.
    Column(modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        SwitchRow(
            title = stringResource(R.string.settings_allow_incoming),
            checked = prefs.allowIncoming,
            onCheckedChange = onAllowIncomingChange,
            enabled = moduleEnabled,
        )
        SwitchRow(
            title = stringResource(R.string.settings_use_dns),
            checked = prefs.useTailscaleDns,
            onCheckedChange = onUseTailscaleDnsChange,
            enabled = moduleEnabled,
        )
        SwitchRow(
            title = stringResource(R.string.settings_accept_routes),
            checked = prefs.acceptSubnetRoutes,
            onCheckedChange = onAcceptSubnetRoutesChange,
            enabled = moduleEnabled,
        )
        // Reset shares the enabled flag with the switches and is spaced off below them.
        OutlinedButton(onClick = onResetAll, enabled = moduleEnabled, modifier = Modifier.padding(top = 16.dp)) {
            Text(stringResource(R.string.settings_reset))
        }
    }
}
