/*
 * Draws the top bar with a fixed title and two trailing icon buttons that keep no state and simply
 * forward taps to the caller's callbacks. Its colors come from the surrounding MaterialTheme's
 * surface and onSurface roles, so the bar follows whatever theme wraps it.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable

/**
 * The opt-in is required because Material3 marks TopAppBar as an experimental API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(onAccountClick: () -> Unit, onAboutClick: () -> Unit) {
    // Both buttons sit in the actions slot at the trailing end, account first.
    TopAppBar(
        title = { Text(text = "Tailscale 管理") },
        actions = {
            IconButton(onClick = onAccountClick) { Icon(Icons.Default.AccountCircle, contentDescription = null) }
            IconButton(onClick = onAboutClick) { Icon(Icons.Default.MoreVert, contentDescription = null) }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface,
            titleContentColor = MaterialTheme.colorScheme.onSurface
        )
    )
}
