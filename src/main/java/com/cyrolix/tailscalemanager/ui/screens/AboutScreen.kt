/*
 * The About screen, which reads the installed versionName from the package manager and offers a
 * button that starts the app update check. The check runs elsewhere; this screen only shows
 * progress through isCheckingAppUpdate.
 */
package com.cyrolix.tailscalemanager.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrolix.tailscalemanager.R

/**
 * The app's name and version, and the manual update check.
 */
@Composable
fun AboutScreen(
    onCheckAppUpdate: () -> Unit,
    isCheckingAppUpdate: Boolean,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Read once per context instead of on every recomposition. A null versionName becomes an empty
    // string, so the version line then shows the format with nothing filled in.
    val versionName = remember(context) {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.about_version_format, versionName), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Disabled while a check runs, with a spinner in place of the label, so a second check
        // cannot start until isCheckingAppUpdate is false.
        Button(onClick = onCheckAppUpdate, enabled = !isCheckingAppUpdate) {
            if (isCheckingAppUpdate) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text(stringResource(R.string.about_check_update))
            }
        }
    }
}
