/*
 * Renders the peer list as a lazy column: a refresh button, a message when there are no peers,
 * then one card per device with its name, IP, OS, online status and a ping control. Each card
 * looks up its ping result and its in-progress flag under the same key, which is the IP or the
 * name when the IP is empty. The maps passed in must therefore use that key. The screen holds no
 * state; taps go back only through onRefresh and onPingDevice.
 */
package com.cyrolix.tailscalemanager.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.model.PingResult
import com.cyrolix.tailscalemanager.model.TailscaleDevice
import com.cyrolix.tailscalemanager.ui.components.DashboardCard

/**
 * The tailnet's peers with a ping each. Ping results and the in-progress set are keyed like
 * MainViewModel's ping: the IP, or the name when the IP is empty.
 */
@Composable
fun DevicesScreen(
    deviceList: List<TailscaleDevice>,
    pingResults: Map<String, PingResult>,
    pingingDevices: Set<String>,
    onPingDevice: (TailscaleDevice) -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The refresh button comes before the empty message, so an empty list can still be
        // reloaded.
        item {
            OutlinedButton(onClick = onRefresh) { Text(stringResource(R.string.action_refresh)) }
        }
        if (deviceList.isEmpty()) {
            item { Text(stringResource(R.string.devices_empty), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Rows are keyed by device id, so ids must be unique in the list or LazyColumn throws. The
        // ping key is separate: two devices with the same IP would show the same result and
        // spinner.
        items(deviceList, key = { it.id }) { device ->
            val key = device.ip.ifEmpty { device.name }
            DeviceRow(device, pingResults[key], key in pingingDevices) { onPingDevice(device) }
        }
    }
}

@Composable
private fun DeviceRow(device: TailscaleDevice, result: PingResult?, pinging: Boolean, onPing: () -> Unit) {
    DashboardCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(device.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(device.ip, style = MaterialTheme.typography.bodyMedium)
                // Online devices draw the OS and status line in the primary colour, offline ones
                // in the muted onSurfaceVariant.
                val status = stringResource(if (device.isOnline) R.string.status_online else R.string.status_offline)
                Text(
                    text = "${device.os} · $status",
                    style = MaterialTheme.typography.bodySmall,
                    color = if (device.isOnline) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // While a ping for this key runs, the button is replaced by a spinner, so the row
            // cannot start a second ping for it.
            if (pinging) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            } else {
                TextButton(onClick = onPing) { Text(stringResource(R.string.action_ping)) }
            }
        }
        if (result != null) {
            Text(
                text = when {
                    !result.isSuccess -> result.message
                    result.isDirect -> stringResource(R.string.ping_direct_format, result.relayOrEndpoint, result.latency)
                    else -> stringResource(R.string.ping_relay_format, result.relayOrEndpoint, result.latency)
                },
                style = MaterialTheme.typography.bodySmall,
                color = if (result.isSuccess) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.error,
            )
        }
    }
}
