/*
 * A modal bottom sheet for choosing an exit node, made of a header with refresh, a "none" entry,
 * one entry per offered peer and two switches. It holds no state of its own. Check marks and
 * switch positions come only from exitNodeState, so a tap shows only after the caller supplies new
 * state. Choosing an entry does not close the sheet; only onDismiss signals closing.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.model.ExitNodeState

/**
 * Lists the peers that offer an exit node and a "none" choice (an empty id clears the exit node),
 * with the LAN-access and advertise switches.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExitNodeBottomSheet(
    exitNodeState: ExitNodeState,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    onSelectExitNode: (String) -> Unit,
    onAllowLanToggle: (Boolean) -> Unit,
    onAdvertiseExitNodeChange: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Swiping down, back and a tap outside call onDismiss, and the caller removes the sheet.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // The whole content scrolls, so long peer lists still leave the switches reachable.
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.exit_node_title),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                // While refreshing, the spinner replaces the button, so onRefresh cannot fire
                // again until isRefreshing turns false.
                if (isRefreshing) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                } else {
                    IconButton(onClick = onRefresh) {
                        Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.action_refresh))
                    }
                }
            }
            // Checked when currentExitNodeId is empty. Tapping it sends the empty id.
            ExitNodeItem(
                name = stringResource(R.string.exit_node_none),
                detail = null,
                selected = exitNodeState.currentExitNodeId.isEmpty(),
                onClick = { onSelectExitNode("") },
            )
            // Peers are listed in the given order, offline ones included and tappable. The detail
            // joins the peer's ip and its online or offline label with a middle dot. The check
            // mark follows each peer's own isCurrentExitNode flag.
            exitNodeState.availablePeers.forEach { peer ->
                val status = stringResource(if (peer.isOnline) R.string.status_online else R.string.status_offline)
                ExitNodeItem(
                    name = peer.hostname,
                    detail = "${peer.ip} · $status",
                    selected = peer.isCurrentExitNode,
                    onClick = { onSelectExitNode(peer.id) },
                )
            }
            // Separates the node choice from the two settings below.
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            // The switch sends the requested value, but its position changes only when
            // exitNodeState changes.
            SwitchRow(
                title = stringResource(R.string.exit_node_allow_lan),
                checked = exitNodeState.allowLanAccess,
                onCheckedChange = onAllowLanToggle,
            )
            // Shows isAdvertisingExitNode and reports the requested value through
            // onAdvertiseExitNodeChange.
            SwitchRow(
                title = stringResource(R.string.exit_node_advertise),
                checked = exitNodeState.isAdvertisingExitNode,
                onCheckedChange = onAdvertiseExitNodeChange,
            )
        }
    }
}

/**
 * One list entry with an optional second line and a check mark when selected. The whole full-width
 * row is clickable.
 */
@Composable
private fun ExitNodeItem(name: String, detail: String?, selected: Boolean, onClick: () -> Unit) {
    // A null detail passes null as supportingContent, so ListItem leaves out the second line
    // entirely. The "none" entry relies on this.
    ListItem(
        headlineContent = { Text(name) },
        supportingContent = detail?.let { { Text(it) } },
        trailingContent = { if (selected) Icon(Icons.Filled.Check, contentDescription = null) },
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
    )
}
