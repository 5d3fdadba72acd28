/*
 * Fills ConfirmDialog with the log-out title, message and label, and passes both callbacks
 * through, so the caller performs the log-out and closes the dialog.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cyrolix.tailscalemanager.R

@Composable
fun LogoutConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    ConfirmDialog(
        title = stringResource(R.string.logout_confirm_title),
        message = stringResource(R.string.logout_confirm_message),
        confirmLabel = stringResource(R.string.account_logout),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
    )
}
