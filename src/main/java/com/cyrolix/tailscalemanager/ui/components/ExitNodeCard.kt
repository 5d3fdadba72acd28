/*
 * A dashboard card showing the current exit node, preferring its name, then its id, then the
 * "none" text. When isEnabled is false, taps are ignored and the value is drawn in the muted
 * colour.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.model.ExitNodeState

/**
 * The current exit node, or none; a tap opens the exit-node sheet while the service runs.
 */
@Composable
fun ExitNodeCard(
    state: ExitNodeState,
    isEnabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Example: an empty name with id "abc" shows "abc". If both are empty, the value stays empty
    // and the Text below shows the "none" string.
    val current = state.currentExitNodeName.ifEmpty { state.currentExitNodeId }
    // With enabled false, clickable ignores taps but the modifier stays, so the layout does not
    // change.
    DashboardCard(modifier.clickable(enabled = isEnabled, onClick = onClick)) {
        Text(
            text = stringResource(R.string.exit_node_title),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = current.ifEmpty { stringResource(R.string.exit_node_none) },
            color = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
