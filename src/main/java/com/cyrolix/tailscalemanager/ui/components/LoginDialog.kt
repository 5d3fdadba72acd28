/*
 * A login dialog with two states chosen by isLoading and url. While loading, or while url is null
 * or empty, it shows a spinner and no confirm button. Otherwise it shows the address as selectable
 * text with a button that opens it. Close, back and a tap outside call onDismiss.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.core.util.openExternalUrl

/**
 * Shows a spinner while the login address is made, then the address with a button that opens it
 * in the browser.
 */
@Composable
fun LoginDialog(url: String?, isLoading: Boolean, onDismiss: () -> Unit) {
    // Read during composition so the click lambda below can use it.
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (!isLoading && !url.isNullOrEmpty()) {
                // url is non-null here because isNullOrEmpty's contract smart-casts it inside the
                // check above. The address goes to openExternalUrl on the current context.
                Button(onClick = { context.openExternalUrl(url) }) {
                    Text(stringResource(R.string.login_open_browser))
                }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_close)) } },
        title = { Text(stringResource(R.string.login_dialog_title)) },
        text = {
            if (isLoading || url.isNullOrEmpty()) {
                // Also shown when loading has ended but url is still null or empty, since the
                // condition mirrors the hidden button.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Text(stringResource(R.string.login_dialog_generating))
                }
            } else {
                // SelectionContainer lets the user select and copy the address when the browser
                // button is not wanted.
                SelectionContainer { Text(url) }
            }
        },
    )
}
