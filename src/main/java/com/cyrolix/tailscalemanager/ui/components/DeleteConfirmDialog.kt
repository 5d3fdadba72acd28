/*
 * Fills ConfirmDialog with the delete title, message and label, and passes both callbacks through
 * unchanged, so the caller handles confirming and closing.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cyrolix.tailscalemanager.R

@Composable
fun DeleteConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    ConfirmDialog(
        title = stringResource(R.string.delete_confirm_title),
        message = stringResource(R.string.delete_confirm_message),
        confirmLabel = stringResource(R.string.action_delete),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
    )
}
