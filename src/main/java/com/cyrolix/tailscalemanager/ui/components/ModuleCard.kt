/*
 * A dashboard card for the module that turns ModuleState into a label, an optional version line, a
 * switch and a row of actions. Every action only calls back; the card changes nothing itself and
 * redraws when the caller passes a new state. Which buttons appear depends on whether the module
 * is installed.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.core.module.ModuleState

/**
 * The module's state and version. The switch turns it on or off (and asks to install it when it
 * is missing); install, update check and delete sit below.
 */
@Composable
fun ModuleCard(
    state: ModuleState,
    version: String,
    onToggle: () -> Unit,
    onInstall: () -> Unit,
    onDelete: () -> Unit,
    onCheckUpdate: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The when covers all three states with no else, so adding a ModuleState value fails
    // compilation until it gets a label here.
    val stateText = when (state) {
        ModuleState.NOT_INSTALLED -> stringResource(R.string.module_not_installed)
        ModuleState.DISABLED -> stringResource(R.string.module_disabled)
        ModuleState.ENABLED -> stringResource(R.string.module_enabled)
    }
    DashboardCard(modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.module_card_title),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(text = stateText, color = MaterialTheme.colorScheme.primary)
                // The version shows only for an installed module with a non-empty version string.
                if (state != ModuleState.NOT_INSTALLED && version.isNotEmpty()) {
                    Text(
                        text = stringResource(R.string.module_version_format, version),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The new switch value is ignored and onToggle is called instead. The switch is on
            // only for ENABLED, so DISABLED and NOT_INSTALLED both look off, and it flips only
            // when the caller's state changes.
            Switch(checked = state == ModuleState.ENABLED, onCheckedChange = { onToggle() })
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A missing module offers only Install. An installed one, enabled or not, offers
            // update check and delete.
            if (state == ModuleState.NOT_INSTALLED) {
                Button(onClick = onInstall) { Text(stringResource(R.string.action_install)) }
            } else {
                OutlinedButton(onClick = onCheckUpdate) { Text(stringResource(R.string.module_check_update)) }
                OutlinedButton(onClick = onDelete) { Text(stringResource(R.string.action_delete)) }
            }
        }
    }
}
