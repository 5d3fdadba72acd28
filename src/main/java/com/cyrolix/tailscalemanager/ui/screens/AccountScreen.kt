/*
 * The account screen, showing the current account, the list of stored profiles and the add and
 * log-out buttons. Every action goes out through callbacks. Switching, adding and logging out need
 * the module enabled, and log-out also needs a logged-in account.
 */
package com.cyrolix.tailscalemanager.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.model.AccountProfile
import com.cyrolix.tailscalemanager.ui.components.DashboardCard

/**
 * The current account, the stored profiles (a tap switches to another one), add account and log
 * out. Switching and the buttons need the module enabled.
 */
@Composable
fun AccountScreen(
    account: AccountProfile?,
    accountList: List<AccountProfile>,
    moduleEnabled: Boolean,
    onSwitchAccount: (AccountProfile) -> Unit,
    onAddAccount: () -> Unit,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Counts as logged in only with a non-null profile whose account string is non-empty. A
    // profile with an empty account shows as not logged in.
    val loggedIn = account != null && account.account.isNotEmpty()
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        DashboardCard {
            if (loggedIn) {
                // loggedIn already rules out null here. After the !!, account is smart-cast for
                // the tailnet line.
                Text(account!!.account, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(account.tailnet, color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                Text(stringResource(R.string.account_not_logged_in), style = MaterialTheme.typography.titleLarge)
            }
        }
        // An empty list hides both the section title and the entries.
        if (accountList.isNotEmpty()) {
            SectionTitle(stringResource(R.string.account_profiles))
            // Each headline falls back to the account when the nickname is empty. Taps are
            // disabled on the selected profile and while the module is off, so a switch to the
            // current profile is never requested.
            accountList.forEach { profile ->
                ListItem(
                    headlineContent = { Text(profile.nickname.ifEmpty { profile.account }) },
                    supportingContent = { Text("${profile.account} · ${profile.tailnet}") },
                    trailingContent = { if (profile.isSelected) Icon(Icons.Filled.Check, contentDescription = null) },
                    modifier = Modifier.clickable(enabled = moduleEnabled && !profile.isSelected) {
                        // Passes the whole profile, so the caller decides what identifies it.
                        onSwitchAccount(profile)
                    },
                )
            }
        }
        // Adding needs only the enabled module. Logging out also needs loggedIn, so it cannot be
        // pressed with no account.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onAddAccount, enabled = moduleEnabled) { Text(stringResource(R.string.account_add)) }
            OutlinedButton(onClick = onLogout, enabled = moduleEnabled && loggedIn) {
                Text(stringResource(R.string.account_logout))
            }
        }
    }
}
