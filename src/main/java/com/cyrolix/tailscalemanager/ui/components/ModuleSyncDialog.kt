/*
 * Shows a modal dialog whose title, body and buttons are all chosen from the current
 * ModuleSyncState. In the Idle and Checking states nothing is drawn, so the caller can call this
 * composable every time and let the state decide whether the dialog appears. Each callback belongs
 * to certain states. onAction handles install or update, onRetry follows an Error, onDismiss
 * closes the dialog, and onSuppress skips one bundled version code. During Syncing every way of
 * closing is blocked, and the dialog shows the current step and a progress bar until the caller
 * moves the state on.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.core.module.ModuleSyncState
import com.cyrolix.tailscalemanager.core.module.SyncStep

@Composable
fun ModuleSyncDialog(
    state: ModuleSyncState,
    onAction: () -> Unit,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    onSuppress: ((versionCode: Long) -> Unit)? = null
) {
    // Returning before AlertDialog means nothing is composed, so when a recomposition reaches
    // either of these states the dialog leaves the screen.
    if (state == ModuleSyncState.Idle || state == ModuleSyncState.Checking) return

    // The dismiss request, the dismiss slot and DialogProperties all read this one flag, so all
    // three block closing together while a sync runs.
    val isSyncing = state is ModuleSyncState.Syncing

    // This check is needed as well as the DialogProperties flags below, because it also ignores
    // dismiss requests that reach onDismissRequest from other paths.
    AlertDialog(
        onDismissRequest = { if (!isSyncing) onDismiss() },
        confirmButton = {
            when (state) {
                is ModuleSyncState.NeedsInstall -> {
                    // NeedsInstall and NeedsUpdate call the same onAction, and only the label
                    // differs. Whatever separates installing from updating has to happen in the
                    // caller.
                    Button(onClick = onAction) {
                        Text(stringResource(R.string.action_install))
                    }
                }
                is ModuleSyncState.NeedsUpdate -> {
                    Button(onClick = onAction) {
                        Text(stringResource(R.string.action_update))
                    }
                }
                is ModuleSyncState.Success -> {
                    // In the Success state the confirm button dismisses, and the dismiss slot
                    // below stays empty, so Done is the only button.
                    Button(onClick = onDismiss) {
                        Text(stringResource(R.string.action_done))
                    }
                }
                is ModuleSyncState.Error -> {
                    // An Error shows Retry here and still shows Later in the dismiss slot, so the
                    // user can retry or back out.
                    Button(onClick = onRetry) {
                        Text(stringResource(R.string.action_retry))
                    }
                }
                else -> {}
            }
        },
        dismissButton = {
            if (!isSyncing && state !is ModuleSyncState.Success) {
                // This row appears only for NeedsInstall, NeedsUpdate and Error, because Idle and
                // Checking have already returned. Syncing and Success get no dismiss actions.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    if (state is ModuleSyncState.NeedsUpdate && onSuppress != null) {
                        // This passes the bundled version code to the caller so it is not offered
                        // again. It appears only for NeedsUpdate when onSuppress is supplied.
                        TextButton(onClick = { onSuppress(state.bundledVersionCode) }) {
                            Text(stringResource(R.string.action_skip_version))
                        }
                    }
                    // Later calls the same onDismiss that back press and tapping outside call when
                    // no sync is running.
                    TextButton(onClick = onDismiss) {
                        Text(stringResource(R.string.action_later))
                    }
                }
            }
        },
        title = {
            val title = when (state) {
                is ModuleSyncState.NeedsInstall -> stringResource(R.string.sync_dialog_title_install)
                is ModuleSyncState.NeedsUpdate -> {
                    // The version always gets a leading capital V. For example "v1.2" and "V1.2"
                    // both become "V1.2", and "1.2" becomes "V1.2".
                    val ver = if (state.bundledVersion.startsWith("v", ignoreCase = true)) "V" + state.bundledVersion.substring(1) else "V" + state.bundledVersion
                    stringResource(R.string.update_dialog_title_format, ver)
                }
                is ModuleSyncState.Syncing -> stringResource(R.string.module_card_title)
                is ModuleSyncState.Success -> stringResource(R.string.sync_step_completed)
                is ModuleSyncState.Error -> stringResource(R.string.sync_step_failed, "")
                else -> ""
            }
            Text(text = title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                when (state) {
                    is ModuleSyncState.NeedsInstall -> {
                        Text(
                            text = stringResource(R.string.sync_dialog_message_install),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    is ModuleSyncState.NeedsUpdate -> {
                        Text(
                            text = stringResource(R.string.module_update_changelog),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }
                    is ModuleSyncState.Syncing -> {
                        // This when is used as an expression over the enum with no else branch, so
                        // adding a SyncStep value stops compilation until a string is mapped here.
                        val stepText = when (state.step) {
                            SyncStep.PREPARING -> stringResource(R.string.sync_step_preparing)
                            SyncStep.EXTRACTING -> stringResource(R.string.sync_step_extracting)
                            SyncStep.INSTALLING -> stringResource(R.string.sync_step_installing)
                            SyncStep.CONFIGURING_PERMISSIONS -> stringResource(R.string.sync_step_setting_permissions)
                            SyncStep.COMPLETED -> stringResource(R.string.sync_step_completed)
                        }
                        Text(
                            text = stepText,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // Passing progress as a lambda makes the indicator read state.progress
                        // when it draws. Material3 treats the value as a fraction from 0 to 1.
                        LinearProgressIndicator(
                            progress = { state.progress },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    is ModuleSyncState.Success -> {
                        // The Success body repeats the text already shown as the title.
                        Text(
                            text = stringResource(R.string.sync_step_completed),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    is ModuleSyncState.Error -> {
                        // The title uses this same sync_step_failed format with an empty argument,
                        // and here the argument is filled with the error message.
                        Text(
                            text = stringResource(R.string.sync_step_failed, state.errorMessage),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                    else -> {}
                }
            }
        },
        // The dialog cannot be dismissed while a sync is running
        properties = DialogProperties(
            dismissOnBackPress = !isSyncing,
            dismissOnClickOutside = !isSyncing
        )
    )
}
