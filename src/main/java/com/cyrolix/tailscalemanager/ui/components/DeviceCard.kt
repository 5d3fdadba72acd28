/*
 * Shows a card with a device's host name as title and IP address as subtitle, or a not-logged-in
 * or waiting message instead. A name or IP counts only when the caller reports a login and a
 * connection and the value is neither empty nor "--". Tapping the card copies a shown IP to the
 * clipboard and shows a short toast. The edit button forwards to onEditClick. The card holds no
 * state of its own, so the caller must pass fresh values for it to change.
 */
package com.cyrolix.tailscalemanager.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.model.DeviceStatus

@Composable
fun DeviceCard(
    status: DeviceStatus,
    loggedIn: Boolean,
    connected: Boolean,
    onEditClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The context is read here because the click lambda runs outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    val notLoggedInText = stringResource(R.string.account_not_logged_in)
    val waitingText = stringResource(R.string.device_card_not_connected)

    // The login check comes first, so a logged-out user always sees notLoggedInText even when
    // connected is true. For example, loggedIn=true, connected=true and hostName="--" gives
    // waitingText.
    val titleText = when {
        !loggedIn -> notLoggedInText
        connected && status.hostName.isNotEmpty() && status.hostName != "--" -> status.hostName
        else -> waitingText
    }

    // This applies the same rule to ipAddress, so the title and subtitle can differ: a valid host
    // name can show above the waiting text when the IP is "--".
    val subtitleText = when {
        !loggedIn -> notLoggedInText
        connected && status.ipAddress.isNotEmpty() && status.ipAddress != "--" -> status.ipAddress
        else -> waitingText
    }

    // The label is resolved during composition because stringResource is composable and cannot be
    // called inside the click handler.
    val copiedToClipboardLabel = stringResource(R.string.device_card_ip_copied)

    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(enabled = loggedIn && connected && status.ipAddress.isNotEmpty() && status.ipAddress != "--") {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "Tailscale IP" is the clip's label, not its content; only status.ipAddress is
                // pasted.
                val clip = ClipData.newPlainText("Tailscale IP", status.ipAddress)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, copiedToClipboardLabel, Toast.LENGTH_SHORT).show()
            },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        border = BorderStroke(
            width = 1.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f),
        ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all width left after the 38dp button, so long names
            // do not push the button off the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Hostname or Status Text (top, bold)
                Text(
                    text = titleText,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (!loggedIn) {
                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    }
                )

                Spacer(modifier = Modifier.height(6.dp))

                // IP Address or Status message (bottom)
                Text(
                    text = subtitleText,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontFamily = if (loggedIn && connected && status.ipAddress.isNotEmpty() && status.ipAddress != "--") {
                            FontFamily.Monospace
                        } else {
                            FontFamily.Default
                        },
                        letterSpacing = if (loggedIn && connected && status.ipAddress.isNotEmpty() && status.ipAddress != "--") {
                            0.5.sp
                        } else {
                            0.sp
                        }
                    ),
                    fontWeight = FontWeight.Medium,
                    color = if (!loggedIn) {
                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                    } else if (loggedIn && connected && status.ipAddress.isNotEmpty() && status.ipAddress != "--") {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                    }
                )
            }

            // Edit Button (right)
            IconButton(
                onClick = onEditClick,
                enabled = loggedIn && connected,
                modifier = Modifier.size(38.dp)
            ) {
                Icon(
                    Icons.Outlined.Edit,
                    contentDescription = stringResource(R.string.device_btn_edit),
                    tint = if (loggedIn && connected) 
                        MaterialTheme.colorScheme.primary 
                    else 
                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
                )
            }
        }
    }
}
