/*
 * Renders the app's one top-level screen: an account view, a tabbed main view or an about view,
 * chosen from local flags, with dialogs and a bottom sheet composed after it. Every view-model
 * value is collected as Compose state, so an emission from any of them recomposes this function
 * with current values. User actions go back as calls on MainViewModel. The local show flags only
 * decide what is visible, and confirm handlers clear their flag before calling the model. Only the
 * main view's top bar sets showAccount or showAbout, so at most one of the two views opens at a
 * time.
 */
package com.cyrolix.tailscalemanager.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.core.module.ModuleState
import com.cyrolix.tailscalemanager.core.root.RootState
import com.cyrolix.tailscalemanager.core.service.ServiceState
import com.cyrolix.tailscalemanager.core.util.openExternalUrl
import com.cyrolix.tailscalemanager.ui.components.AppBottomBar
import com.cyrolix.tailscalemanager.ui.components.AppTopBar
import com.cyrolix.tailscalemanager.ui.components.AppUpdateDialog
import com.cyrolix.tailscalemanager.ui.components.DeleteConfirmDialog
import com.cyrolix.tailscalemanager.ui.components.EditHostnameDialog
import com.cyrolix.tailscalemanager.ui.components.ExitNodeBottomSheet
import com.cyrolix.tailscalemanager.ui.components.LoginDialog
import com.cyrolix.tailscalemanager.ui.components.LogoutConfirmDialog
import com.cyrolix.tailscalemanager.ui.components.ModuleSyncDialog
import com.cyrolix.tailscalemanager.ui.components.RootMissingDialog
import com.cyrolix.tailscalemanager.ui.viewmodel.MainViewModel
import kotlinx.coroutines.launch

/**
 * onExit is invoked only through RootMissingDialog. The default model comes from viewModel(),
 * which is scoped to the nearest ViewModelStoreOwner, so recompositions and configuration changes
 * in that owner reuse the same MainViewModel and its state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    onExit: () -> Unit,
    model: MainViewModel = viewModel(),
) {
    // Captured once per composition and handed to the model calls that take a Context (module
    // toggle, update checks, sync and hostname change). It is also used to open the app update
    // URL.
    val context = LocalContext.current
    // Used only for the dashboard refresh. Work launched here is cancelled by Compose when
    // MainScreen leaves composition.
    val scope = rememberCoroutineScope()
    // None of these collectAsState calls passes an initial value, so each source is a StateFlow.
    // The first composition therefore sees its current value rather than a placeholder.
    val rootState by model.rootState.collectAsState()
    val moduleState by model.moduleState.collectAsState()
    val installedModule by model.installedModule.collectAsState()
    val moduleSyncState by model.moduleSyncState.collectAsState()
    val serviceState by model.serviceState.collectAsState()
    val serviceVersion by model.serviceVersion.collectAsState()
    val deviceStatus by model.deviceStatus.collectAsState()
    val deviceList by model.deviceList.collectAsState()
    val pingResults by model.pingResults.collectAsState()
    val pingingDevices by model.pingingDevices.collectAsState()
    val exitNodeState by model.exitNodeState.collectAsState()
    val networkPrefs by model.networkPrefs.collectAsState()
    val currentAccount by model.currentAccount.collectAsState()
    val accountList by model.accountList.collectAsState()
    val loginUrl by model.loginUrl.collectAsState()
    val isGeneratingLoginUrl by model.isGeneratingLoginUrl.collectAsState()
    val isRefreshingExitNodes by model.isRefreshingExitNodes.collectAsState()
    val appUpdateInfo by model.appUpdateInfo.collectAsState()
    val isCheckingAppUpdate by model.isCheckingAppUpdate.collectAsState()

    // Must match the keys AppBottomBar passes to onSelect. Any other value makes the when below
    // render no content. Plain remember does not survive a configuration change, so the tab and
    // the flags below reset to their defaults.
    var currentScreen by remember { mutableStateOf("dashboard") }
    // Checked before showAbout in the branch below, so if both were true the account view would
    // win.
    var showAccount by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    // These four flags only gate the dialogs and the sheet composed after the screen content. The
    // view models never set them.
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showLogoutDialog by remember { mutableStateOf(false) }
    var showEditHostname by remember { mutableStateOf(false) }
    var showExitNodeSheet by remember { mutableStateOf(false) }

    // In this view, moduleEnabled depends only on the module being ENABLED. The settings tab also
    // requires the service to be RUNNING.
    if (showAccount) {
        // Registered only while this branch is composed, so back closes the account view instead
        // of reaching the activity. The main view registers no handler here, so back there falls
        // through to the next enabled callback.
        BackHandler { showAccount = false }
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = stringResource(R.string.account),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = { showAccount = false }) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                                contentDescription = stringResource(R.string.cd_back),
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            },
        ) { innerPadding ->
            AccountScreen(
                account = currentAccount,
                accountList = accountList,
                moduleEnabled = moduleState == ModuleState.ENABLED,
                onSwitchAccount = { model.switchAccount(it) },
                onAddAccount = { model.startLoginFlow() },
                onLogout = { showLogoutDialog = true },
                modifier = Modifier.padding(innerPadding),
            )
        }
    } else if (!showAbout) {
        // Main view, shown when neither the account flag nor the about flag is set. For the
        // dashboard, a null installedModule gives an empty version string. isLoggedIn is false
        // when currentAccount is null or its account is null or empty. Opening the exit node panel
        // sets the sheet flag and starts refreshExitNodes in the same click, so the sheet opens
        // while the list may still be loading.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                AppTopBar(
                    onAccountClick = { showAccount = true },
                    onAboutClick = { showAbout = true },
                )
            },
            bottomBar = {
                AppBottomBar(
                    selected = currentScreen,
                    onSelect = { currentScreen = it },
                )
            },
        ) { innerPadding ->
            when (currentScreen) {
                "dashboard" -> DashboardScreen(
                    moduleState = moduleState,
                    moduleVersion = installedModule?.version.orEmpty(),
                    serviceVersion = serviceVersion,
                    isLoggedIn = !currentAccount?.account.isNullOrEmpty(),
                    deviceStatus = deviceStatus,
                    serviceState = serviceState,
                    exitNodeState = exitNodeState,
                    onToggleModule = { model.toggleModule(context) },
                    onInstallModule = { model.showInstallDialog() },
                    onDeleteModule = { showDeleteConfirm = true },
                    onCheckModuleUpdate = { model.checkModuleUpdateManually(context) },
                    onEditHostname = { showEditHostname = true },
                    onExitNodePanel = {
                        showExitNodeSheet = true
                        model.refreshExitNodes()
                    },
                    // Refreshing on appearance is an automatic check, so a module update the user
                    // suppressed stays hidden, as at startup.
                    onRefresh = { scope.launch { model.refreshModuleAndServiceStatus(fromAutoCheck = true) } },
                    modifier = Modifier.padding(innerPadding),
                )
                "devices" -> DevicesScreen(
                    deviceList = deviceList,
                    pingResults = pingResults,
                    pingingDevices = pingingDevices,
                    onPingDevice = { model.pingDevice(it) },
                    onRefresh = { model.refreshDeviceList() },
                    modifier = Modifier.padding(innerPadding),
                )
                "settings" -> SettingsScreen(
                    prefs = networkPrefs,
                    moduleEnabled = moduleState == ModuleState.ENABLED && serviceState == ServiceState.RUNNING,
                    onAllowIncomingChange = { model.setAllowIncoming(it) },
                    onUseTailscaleDnsChange = { model.setUseTailscaleDns(it) },
                    onAcceptSubnetRoutesChange = { model.setAcceptSubnetRoutes(it) },
                    onResetAll = { model.resetNetworkPrefs() },
                    modifier = Modifier.padding(innerPadding),
                )
            }
        }
    } else {
        // Same pattern as the account view: back clears showAbout and returns to the main view.
        // The close icon does the same.
        BackHandler { showAbout = false }
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = stringResource(R.string.about),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = { showAbout = false }) {
                            Icon(
                                imageVector = Icons.Rounded.Close,
                                contentDescription = stringResource(R.string.cd_close),
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            },
        ) { innerPadding ->
            AboutScreen(
                onCheckAppUpdate = { model.checkAppUpdateManually(context) },
                isCheckingAppUpdate = isCheckingAppUpdate,
                modifier = Modifier.padding(innerPadding),
            )
        }
    }

    // Only the DENIED root state shows this dialog, and other states show nothing. It gets no
    // dismiss callback, only onExit, so it has no path back into the app here.
    if (rootState == RootState.DENIED) {
        RootMissingDialog(onExit = onExit)
    }

    // Composed on every pass; whether it shows depends on its state. Sync and reinstall both call
    // startModuleSync.
    ModuleSyncDialog(
        state = moduleSyncState,
        onAction = { model.startModuleSync(context) },
        onDismiss = { model.dismissSyncDialog() },
        onRetry = { model.startModuleSync(context) },
        onSuppress = { model.suppressModuleUpdate(it) },
    )

    // Composed on every pass, like ModuleSyncDialog, so appUpdateInfo decides visibility. On
    // update, the URL is handed to openExternalUrl first and dismissAppUpdate runs right after.
    // The dialog is therefore cleared even though the user leaves for the external page.
    AppUpdateDialog(
        updateInfo = appUpdateInfo,
        onUpdate = { url ->
            context.openExternalUrl(url)
            model.dismissAppUpdate()
        },
        onDismiss = { model.dismissAppUpdate() },
        onSuppress = { model.suppressAppUpdate(it) },
    )

    // The flag is cleared before deleteModule is called, so the dialog closes at once and does not
    // wait on the deletion.
    if (showDeleteConfirm) {
        DeleteConfirmDialog(
            onConfirm = {
                showDeleteConfirm = false
                model.deleteModule()
            },
            onDismiss = { showDeleteConfirm = false },
        )
    }

    // Shown while a URL is being generated or once a non-empty URL exists. For example, generating
    // true with a null URL shows the loading state, and generating false with a null URL hides it.
    // Dismissal goes through the model, because both conditions are model state that no local flag
    // can clear.
    if (isGeneratingLoginUrl || !loginUrl.isNullOrEmpty()) {
        LoginDialog(
            url = loginUrl,
            isLoading = isGeneratingLoginUrl,
            onDismiss = { model.dismissLoginDialog() },
        )
    }

    // Opened from the account view's onLogout. The flag is cleared before logout runs, so a
    // recomposition from the logout's state changes does not show the dialog again.
    if (showLogoutDialog) {
        LogoutConfirmDialog(
            onConfirm = {
                showLogoutDialog = false
                model.logout()
            },
            onDismiss = { showLogoutDialog = false },
        )
    }

    // The current hostname is read from deviceStatus when the dialog composes. The dialog closes
    // before updateHostname is called with the edited value and the context.
    if (showEditHostname) {
        EditHostnameDialog(
            currentHostname = deviceStatus.hostName,
            onSave = { hostname ->
                showEditHostname = false
                model.updateHostname(hostname, context)
            },
            onDismiss = { showEditHostname = false },
        )
    }

    // Choosing an exit node closes the sheet before setExitNode runs. The LAN-access and advertise
    // toggles and the refresh action leave it open, so their effects show in the same sheet
    // through exitNodeState and isRefreshingExitNodes.
    if (showExitNodeSheet) {
        ExitNodeBottomSheet(
            exitNodeState = exitNodeState,
            isRefreshing = isRefreshingExitNodes,
            onRefresh = { model.refreshExitNodes() },
            onSelectExitNode = { exitId ->
                showExitNodeSheet = false
                model.setExitNode(exitId)
            },
            onAllowLanToggle = { model.toggleAllowLanAccess(it) },
            onAdvertiseExitNodeChange = { model.toggleAdvertiseExitNode(it) },
            onDismiss = { showExitNodeSheet = false },
        )
    }
}
