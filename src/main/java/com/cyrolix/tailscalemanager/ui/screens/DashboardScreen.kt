/*
 * Lays out the dashboard as one scrolling column with three titled sections: module and service,
 * device, and exit node. It keeps no state of its own. Every value arrives as a parameter and
 * every user action leaves through a callback, so the caller owns the data and the handlers. The
 * module state gates the later cards, which are shown as active only when the module is enabled
 * and the service is running.
 */
package com.cyrolix.tailscalemanager.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.core.module.ModuleState
import com.cyrolix.tailscalemanager.core.service.ServiceState
import com.cyrolix.tailscalemanager.model.DeviceStatus
import com.cyrolix.tailscalemanager.model.ExitNodeState
import com.cyrolix.tailscalemanager.ui.components.DeviceCard
import com.cyrolix.tailscalemanager.ui.components.ExitNodeCard
import com.cyrolix.tailscalemanager.ui.components.ModuleCard
import com.cyrolix.tailscalemanager.ui.components.ServiceCard

/**
 * onRefresh defaults to a no-op, so a caller that omits it gets an entry effect that does nothing.
 */
@Composable
fun DashboardScreen(
    moduleState: ModuleState,
    moduleVersion: String,
    serviceVersion: String,
    isLoggedIn: Boolean,
    deviceStatus: DeviceStatus,
    serviceState: ServiceState,
    exitNodeState: ExitNodeState,
    onToggleModule: () -> Unit,
    onInstallModule: () -> Unit,
    onDeleteModule: () -> Unit,
    onCheckModuleUpdate: () -> Unit,
    onEditHostname: () -> Unit,
    onExitNodePanel: () -> Unit,
    onRefresh: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Keyed on Unit, so onRefresh runs once each time the screen enters composition, not on
    // every recomposition of these parameters.
    LaunchedEffect(Unit) { onRefresh() }

    // Because padding comes after verticalScroll, the 16 dp inset sits inside the scrolled content
    // and moves with it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        SectionTitle(stringResource(R.string.section_module_and_service))

        ModuleCard(
            state = moduleState,
            version = moduleVersion,
            onToggle = onToggleModule,
            onInstall = onInstallModule,
            onDelete = onDeleteModule,
            onCheckUpdate = onCheckModuleUpdate
        )

        // Only ENABLED counts as enabled here; any other module state passes false.
        ServiceCard(
            isModuleEnabled = moduleState == ModuleState.ENABLED,
            state = serviceState,
            version = serviceVersion
        )

        SectionTitle(stringResource(R.string.section_device))

        // Both conditions must hold, so an enabled module whose service is in any state but
        // RUNNING shows as not connected; login status is passed separately.
        DeviceCard(
            status = deviceStatus,
            loggedIn = isLoggedIn,
            connected = moduleState == ModuleState.ENABLED && serviceState == ServiceState.RUNNING,
            onEditClick = onEditHostname
        )

        SectionTitle(stringResource(R.string.section_exit_node))

        // Uses the same condition as DeviceCard's connected flag, so change both together.
        ExitNodeCard(
            state = exitNodeState,
            isEnabled = moduleState == ModuleState.ENABLED && serviceState == ServiceState.RUNNING,
            onClick = onExitNodePanel
        )

        // The 16 dp spacing before this spacer, its 32 dp and the 16 dp bottom padding leave 64 dp
        // below the exit node card.
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * The 4 dp start padding sets each heading slightly in from the card edges.
 */
@Composable
fun SectionTitle(title: String) {
    Text(
        text = title,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 4.dp, top = 4.dp)
    )
}
