/*
 * A full-width row with a label and a switch. Toggling is handled by the row.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * A label with a switch; the whole row toggles.
 */
@Composable
fun SwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    // toggleable gives the row Switch semantics and sends the inverted value, so a tap anywhere on
    // the row calls onCheckedChange once.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = title, modifier = Modifier.weight(1f))
        // A null onCheckedChange leaves the switch non-interactive, so the row's toggleable is the
        // only handler and one tap cannot fire twice. enabled still greys it out alongside the
        // row.
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}
