/*
 * Renders the app update prompt from an AppUpdateInfo and reports the user's choice through three
 * callbacks. The dialog never hides itself. The caller controls visibility by passing null and
 * must do so from its callbacks, or the dialog stays on screen.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.model.AppUpdateInfo

/**
 * Shown while [updateInfo] is not null. Update hands the download address on, skip hands the
 * versionCode on so that release is not offered again at startup.
 */
@Composable
fun AppUpdateDialog(
    updateInfo: AppUpdateInfo?,
    onUpdate: (String) -> Unit,
    onDismiss: () -> Unit,
    onSuppress: (Long) -> Unit,
) {
    // Emits nothing for null, so the caller hides the dialog simply by clearing its state.
    if (updateInfo == null) return
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { onUpdate(updateInfo.downloadUrl) }) { Text(stringResource(R.string.action_update)) }
        },
        dismissButton = {
            Row {
                // Passes only the versionCode. Storing it, for example through AppPreferences, and
                // closing the dialog are left to the caller.
                TextButton(onClick = { onSuppress(updateInfo.versionCode) }) {
                    Text(stringResource(R.string.action_skip_version))
                }
                // Later, back and a tap outside all call onDismiss, so the caller cannot tell them
                // apart.
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_later)) }
            }
        },
        title = { Text(stringResource(R.string.update_dialog_title_format, updateInfo.versionName)) },
        text = {
            Column {
                // An empty apkSize, which is what AppUpdateManager gives when the field is absent,
                // hides both the size line and its spacer.
                if (updateInfo.apkSize.isNotEmpty()) {
                    Text(
                        text = stringResource(R.string.update_dialog_size_format, updateInfo.apkSize),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(8.dp))
                }
                Text(updateInfo.changelog, style = MaterialTheme.typography.bodyMedium)
            }
        },
    )
}
