/*
 * A dashboard card showing whether the Tailscale service counts as running, plus its version when
 * one is given.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.core.service.ServiceState

/**
 * Running only while the module is enabled and the daemon reports RUNNING; the daemon's version
 * when known.
 */
@Composable
fun ServiceCard(
    isModuleEnabled: Boolean,
    state: ServiceState,
    version: String,
    modifier: Modifier = Modifier,
) {
    // Needs both conditions. Example: a disabled module with RUNNING shows stopped in the error
    // colour, and UNKNOWN also shows as stopped.
    val running = isModuleEnabled && state == ServiceState.RUNNING
    DashboardCard(modifier) {
        Text(
            text = stringResource(R.string.service_card_title),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = stringResource(if (running) R.string.service_running else R.string.service_stopped),
            color = if (running) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
        )
        // The version line depends only on the string, so it can show while the service reads as
        // stopped.
        if (version.isNotEmpty()) {
            Text(
                text = stringResource(R.string.service_version_format, version),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
