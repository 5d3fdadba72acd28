/*
 * A dialog for renaming the device that keeps the typed text in a TextFieldState and reports it
 * only when Save is pressed. Cancel, back and a tap outside all call onDismiss. The field is a
 * BasicTextField whose decorator draws the outlined Material box around it.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.VisualTransformation
import com.cyrolix.tailscalemanager.R

/**
 * The field starts from the current host name ("--" means none); save hands the text on as typed,
 * the command sanitises it. The field is the state-based BasicTextField in the outlined style.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditHostnameDialog(
    currentHostname: String,
    onSave: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The initial text is used only on first composition, so a later change to currentHostname
    // does not reset the field while the dialog stays. "--" starts the field empty, and a name
    // such as "pixel-7" starts it filled.
    val state = rememberTextFieldState(if (currentHostname == "--") "" else currentHostname)
    // The same source is given to the field and to DecorationBox, so the outline and label react
    // to focus. With separate sources the box would never see the field focused.
    val interactionSource = remember { MutableInteractionSource() }
    // Save does not close the dialog; the caller must. Unchanged text and an empty field are
    // passed on too. DecorationBox gets the current text so it knows whether the label should
    // float.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSave(state.text.toString()) }) { Text(stringResource(R.string.action_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
        title = { Text(stringResource(R.string.edit_hostname_title)) },
        text = {
            BasicTextField(
                state = state,
                lineLimits = TextFieldLineLimits.SingleLine,
                textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                interactionSource = interactionSource,
                decorator = { innerTextField ->
                    OutlinedTextFieldDefaults.DecorationBox(
                        value = state.text.toString(),
                        innerTextField = innerTextField,
                        enabled = true,
                        singleLine = true,
                        visualTransformation = VisualTransformation.None,
                        interactionSource = interactionSource,
                        label = { Text(stringResource(R.string.edit_hostname_title)) },
                    )
                },
            )
        },
    )
}
