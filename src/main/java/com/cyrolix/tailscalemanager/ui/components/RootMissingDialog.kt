/*
 * A blocking dialog shown while root is denied, whose only way out is the exit button.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import com.cyrolix.tailscalemanager.R

/**
 * Shown while root is denied. It cannot be dismissed; its one button runs [onExit].
 */
@Composable
fun RootMissingDialog(onExit: () -> Unit) {
    // An empty onDismissRequest and both DialogProperties flags set to false make back and outside
    // taps do nothing, leaving onExit as the only action.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            Button(onClick = onExit) { Text(stringResource(R.string.action_exit)) }
        },
        title = { Text(stringResource(R.string.root_missing_title)) },
        text = { Text(stringResource(R.string.root_missing_message)) },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    )
}
