/*
 * Holds the main screen's state as read-only StateFlows, each backed by a private or internal
 * MutableStateFlow that only this code or helpers given this instance write. At creation it checks
 * root access, then looks for an app update, then reads module and service status through
 * refreshModuleAndServiceStatus. Most user actions launch a coroutine in viewModelScope, call
 * ModuleManager or TailscaleController, and then run that same refresh so every flow is re-read.
 * Several toggles set the local flow first, and the refresh afterwards overwrites it with what the
 * controller reports. Update prompts are filtered against version codes stored through
 * AppPreferences.
 */
package com.cyrolix.tailscalemanager.ui.viewmodel

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrolix.tailscalemanager.R
import com.cyrolix.tailscalemanager.core.module.ModuleManager
import com.cyrolix.tailscalemanager.core.module.ModuleState
import com.cyrolix.tailscalemanager.core.module.ModuleSyncState
import com.cyrolix.tailscalemanager.core.root.RootBridge
import com.cyrolix.tailscalemanager.core.root.RootState
import com.cyrolix.tailscalemanager.core.service.ServiceState
import com.cyrolix.tailscalemanager.core.service.TailscaleController
import com.cyrolix.tailscalemanager.core.settings.AppPreferences
import com.cyrolix.tailscalemanager.core.update.AppUpdateManager
import com.cyrolix.tailscalemanager.model.AccountProfile
import com.cyrolix.tailscalemanager.model.AppUpdateInfo
import com.cyrolix.tailscalemanager.model.DeviceStatus
import com.cyrolix.tailscalemanager.model.ExitNodeState
import com.cyrolix.tailscalemanager.model.ModuleInfo
import com.cyrolix.tailscalemanager.model.PingResult
import com.cyrolix.tailscalemanager.model.TailscaleDevice
import com.cyrolix.tailscalemanager.model.TailscaleNetworkPrefs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The ViewModel's mutable flows live only as long as it does, and each coroutine runs in
 * viewModelScope, so pending work is cancelled when the ViewModel is cleared.
 */
class MainViewModel : ViewModel() {
    private val _rootState = MutableStateFlow<RootState>(RootState.CHECKING)
    val rootState: StateFlow<RootState> = _rootState.asStateFlow()

    private val _moduleState = MutableStateFlow<ModuleState>(ModuleState.NOT_INSTALLED)
    val moduleState: StateFlow<ModuleState> = _moduleState.asStateFlow()

    /**
     * Internal rather than private, unlike most backing flows, so code elsewhere in the module can
     * set the sync dialog state directly.
     */
    internal val _moduleSyncState = MutableStateFlow<ModuleSyncState>(ModuleSyncState.Idle)
    val moduleSyncState: StateFlow<ModuleSyncState> = _moduleSyncState.asStateFlow()

    private val _installedModule = MutableStateFlow<ModuleInfo?>(null)
    val installedModule: StateFlow<ModuleInfo?> = _installedModule.asStateFlow()

    private val _serviceState = MutableStateFlow<ServiceState>(ServiceState.UNKNOWN)
    val serviceState: StateFlow<ServiceState> = _serviceState.asStateFlow()

    private val _deviceStatus = MutableStateFlow(DeviceStatus())
    val deviceStatus: StateFlow<DeviceStatus> = _deviceStatus.asStateFlow()

    private val _accountList = MutableStateFlow<List<AccountProfile>>(emptyList())
    val accountList: StateFlow<List<AccountProfile>> = _accountList.asStateFlow()

    private val _currentAccount = MutableStateFlow<AccountProfile?>(null)
    val currentAccount: StateFlow<AccountProfile?> = _currentAccount.asStateFlow()

    private val _loginUrl = MutableStateFlow<String?>(null)
    val loginUrl: StateFlow<String?> = _loginUrl.asStateFlow()

    private val _exitNodeState = MutableStateFlow(ExitNodeState())
    val exitNodeState: StateFlow<ExitNodeState> = _exitNodeState.asStateFlow()

    private val _isGeneratingLoginUrl = MutableStateFlow(false)
    val isGeneratingLoginUrl: StateFlow<Boolean> = _isGeneratingLoginUrl.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _isRefreshingExitNodes = MutableStateFlow(false)
    val isRefreshingExitNodes: StateFlow<Boolean> = _isRefreshingExitNodes.asStateFlow()

    private val _serviceVersion = MutableStateFlow("")
    val serviceVersion: StateFlow<String> = _serviceVersion.asStateFlow()

    private val _deviceList = MutableStateFlow<List<TailscaleDevice>>(emptyList())
    val deviceList: StateFlow<List<TailscaleDevice>> = _deviceList.asStateFlow()

    /**
     * Map from a string key to the latest PingResult; internal so it can be written from outside
     * the class within the module.
     */
    internal val _pingResults = MutableStateFlow<Map<String, PingResult>>(emptyMap())
    val pingResults: StateFlow<Map<String, PingResult>> = _pingResults.asStateFlow()

    /**
     * Set of strings exposed as pingingDevices; internal for the same reason as the ping result
     * map.
     */
    internal val _pingingDevices = MutableStateFlow<Set<String>>(emptySet())
    val pingingDevices: StateFlow<Set<String>> = _pingingDevices.asStateFlow()

    private val _networkPrefs = MutableStateFlow(TailscaleNetworkPrefs())
    val networkPrefs: StateFlow<TailscaleNetworkPrefs> = _networkPrefs.asStateFlow()

    private val _appUpdateInfo = MutableStateFlow<AppUpdateInfo?>(null)
    val appUpdateInfo: StateFlow<AppUpdateInfo?> = _appUpdateInfo.asStateFlow()

    private val _isCheckingAppUpdate = MutableStateFlow(false)
    val isCheckingAppUpdate: StateFlow<Boolean> = _isCheckingAppUpdate.asStateFlow()

    /**
     * The root check starts as soon as the ViewModel is constructed, so the screen opens in the
     * CHECKING state.
     */
    init {
        performInitialCheck()
    }

    /**
     * Public so the check can be run again; if root is denied it stops early, no module or service
     * data is read, and rootState stays DENIED until the next call.
     */
    fun performInitialCheck() {
        viewModelScope.launch {
            _rootState.value = RootState.CHECKING
            val granted = RootBridge.checkRootAccess()
            if (!granted) {
                _rootState.value = RootState.DENIED
                return@launch
            }
            _rootState.value = RootState.GRANTED
            try {
                // getOrNull turns a failed Result into null, which is handled like "no update";
                // the surrounding catch covers exceptions thrown by the calls themselves.
                val updateInfo = AppUpdateManager.checkAppUpdate().getOrNull()
                if (updateInfo?.hasUpdate == true) {
                    val suppressed = AppPreferences.getSuppressedAppUpdateVersion()
                    // A suppressed version hides only that exact code: if 42 was suppressed, an
                    // update with versionCode 42 stays hidden, while 43 is shown.
                    if (updateInfo.versionCode != suppressed) {
                        _appUpdateInfo.value = updateInfo
                    }
                }
            } catch (e: Exception) {
                // A failed update check must not block the status refresh
            }
            // Passes true so the suppressed module version is honoured on this automatic pass.
            refreshModuleAndServiceStatus(true)
        }
    }

    /**
     * isRefreshing is true for the whole pass and reset in finally even if a call throws;
     * _moduleSyncState is only ever set to NeedsUpdate here, so any other result leaves the
     * current dialog state untouched.
     */
    suspend fun refreshModuleAndServiceStatus(fromAutoCheck: Boolean = false) {
        _isRefreshing.value = true
        try {
            // 1. Get module basic state
            val mState = ModuleManager.getModuleState()
            _moduleState.value = mState
            _installedModule.value = ModuleManager.getInstalledModule()
            if (mState == ModuleState.NOT_INSTALLED) {
                _serviceVersion.value = ""
            } else {
                _serviceVersion.value = TailscaleController.getServiceVersion()

                // 2. Check sync status against the bundled module
                val syncResult = ModuleManager.checkSyncStatus()
                if (syncResult is ModuleSyncState.NeedsUpdate) {
                    val suppressedVersion = AppPreferences.getSuppressedModuleUpdateVersion()
                    // A manual refresh always surfaces NeedsUpdate; an automatic one hides it only
                    // when bundledVersionCode equals the suppressed code, e.g. bundled 7 with
                    // suppressed 7 stays hidden.
                    if (!fromAutoCheck || syncResult.bundledVersionCode != suppressedVersion) {
                        _moduleSyncState.value = syncResult
                    }
                }
            }

            // Both DISABLED and NOT_INSTALLED reset every service-side flow to its default, so
            // data from an earlier enabled state is not left on screen; the service version is
            // still read when the module is DISABLED.
            if (mState != ModuleState.ENABLED) {
                _serviceState.value = ServiceState.STOPPED
                _deviceStatus.value = DeviceStatus()
                _accountList.value = emptyList()
                _currentAccount.value = null
                _exitNodeState.value = ExitNodeState()
                _deviceList.value = emptyList()
                _networkPrefs.value = TailscaleNetworkPrefs()
            } else {
                val sState = TailscaleController.getServiceState()
                _serviceState.value = sState

                // Device status is only queried while the service is RUNNING; otherwise an empty
                // DeviceStatus is shown.
                if (sState == ServiceState.RUNNING) {
                    _deviceStatus.value = TailscaleController.getDeviceStatus()
                } else {
                    _deviceStatus.value = DeviceStatus()
                }

                val profiles = TailscaleController.getAccountProfiles()
                _accountList.value = profiles
                // Prefers the profile flagged as selected, falls back to the first one, and yields
                // null for an empty list.
                _currentAccount.value = profiles.find { it.isSelected } ?: profiles.firstOrNull()

                // Exit nodes, devices and network prefs are read whenever the module is enabled,
                // even if the service is not running.
                _exitNodeState.value = TailscaleController.getExitNodeState()
                _deviceList.value = TailscaleController.getDeviceList()
                _networkPrefs.value = TailscaleController.getNetworkPrefs()
            }
        } finally {
            _isRefreshing.value = false
        }
    }

    /**
     * Uses the default fromAutoCheck = false, so a suppressed module update is shown again.
     */
    fun refreshManually() {
        viewModelScope.launch {
            refreshModuleAndServiceStatus()
        }
    }

    fun switchAccount(profile: AccountProfile) {
        viewModelScope.launch {
            switchAccountAction(profile, this@MainViewModel)
        }
    }

    /**
     * The old URL is cleared before generating; on failure loginUrl stays null and the spinner
     * simply stops, with no message.
     */
    fun startLoginFlow() {
        viewModelScope.launch {
            _isGeneratingLoginUrl.value = true
            _loginUrl.value = null
            val result = TailscaleController.generateLoginUrl()
            _isGeneratingLoginUrl.value = false
            if (result.isSuccess) {
                _loginUrl.value = result.getOrNull()
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            TailscaleController.logout()
            refreshModuleAndServiceStatus()
        }
    }

    /**
     * Sends the current LAN-access flag with the node so choosing an exit node does not change
     * that setting.
     */
    fun setExitNode(nodeIdOrName: String) {
        viewModelScope.launch {
            val currentAllowLan = _exitNodeState.value.allowLanAccess
            TailscaleController.setExitNode(nodeIdOrName, currentAllowLan)
            refreshModuleAndServiceStatus()
        }
    }

    /**
     * The flow is updated before the controller call; the refresh at the end replaces it with the
     * controller's view, so the toggle reverts if the setting did not take.
     */
    fun toggleAllowLanAccess(allow: Boolean) {
        viewModelScope.launch {
            // Optimistic UI update
            _exitNodeState.value = _exitNodeState.value.copy(allowLanAccess = allow)

            // Sync the setting to tailscaled
            TailscaleController.setAllowLanAccess(allow)

            // Update active routing if an exit node is currently configured
            val currentExitNodeId = _exitNodeState.value.currentExitNodeId
            // An empty id means no exit node is set, so only the LAN flag is sent; the id is read
            // after the copy, which leaves it unchanged.
            if (currentExitNodeId.isNotEmpty()) {
                TailscaleController.setExitNode(currentExitNodeId, allow)
            }
            refreshModuleAndServiceStatus()
        }
    }

    /**
     * Relies on the states cached by the last refresh; if the module is not enabled or the service
     * is not running, nothing happens and the spinner is never set.
     */
    fun refreshExitNodes() {
        viewModelScope.launch {
            if (_moduleState.value == ModuleState.ENABLED && _serviceState.value == ServiceState.RUNNING) {
                _isRefreshingExitNodes.value = true
                try {
                    val newState = TailscaleController.getExitNodeState()
                    _exitNodeState.value = newState
                } finally {
                    _isRefreshingExitNodes.value = false
                }
            }
        }
    }

    /**
     * Same optimistic pattern as toggleAllowLanAccess: the final refresh decides the value that
     * stays.
     */
    fun toggleAdvertiseExitNode(advertise: Boolean) {
        viewModelScope.launch {
            // Optimistic UI update
            _exitNodeState.value = _exitNodeState.value.copy(isAdvertisingExitNode = advertise)
            // Sync to tailscaled
            TailscaleController.setAdvertiseExitNode(advertise)
            refreshModuleAndServiceStatus()
        }
    }

    /**
     * Same guard as refreshExitNodes but without a progress flag, and only the device list is
     * re-read.
     */
    fun refreshDeviceList() {
        viewModelScope.launch {
            if (_moduleState.value == ModuleState.ENABLED && _serviceState.value == ServiceState.RUNNING) {
                _deviceList.value = TailscaleController.getDeviceList()
            }
        }
    }

    fun pingDevice(device: TailscaleDevice) {
        viewModelScope.launch {
            pingDeviceAction(device, this@MainViewModel)
        }
    }

    /**
     * Also triggers a refresh so the result of a completed login shows up after the dialog closes.
     */
    fun dismissLoginDialog() {
        _loginUrl.value = null
        _isGeneratingLoginUrl.value = false
        refreshManually()
    }

    fun showInstallDialog() {
        // Sets NeedsInstall with fixed arguments without checking the real module state.
        _moduleSyncState.value = ModuleSyncState.NeedsInstall("v1.0", 10000L)
    }

    fun deleteModule() {
        viewModelScope.launch {
            ModuleManager.deleteModule()
            refreshModuleAndServiceStatus()
        }
    }

    /**
     * Branches on the cached module state; the NOT_INSTALLED branch opens the install dialog and
     * returns before any refresh.
     */
    fun toggleModule(context: Context) {
        viewModelScope.launch {
            when (_moduleState.value) {
                ModuleState.ENABLED -> ModuleManager.disableModule()
                ModuleState.DISABLED -> ModuleManager.enableModule()
                ModuleState.NOT_INSTALLED -> {
                    showInstallDialog()
                    return@launch
                }
            }
            refreshModuleAndServiceStatus()
        }
    }

    fun startModuleSync(context: Context) {
        viewModelScope.launch {
            startModuleSyncAction(context, this@MainViewModel)
        }
    }

    /**
     * Resetting to Idle closes the dialog without storing anything, so the same update can appear
     * on the next refresh.
     */
    fun dismissSyncDialog() {
        _moduleSyncState.value = ModuleSyncState.Idle
    }

    /**
     * The stored code is only consulted on automatic refreshes and by checkModuleUpdateManually
     * not at all.
     */
    fun suppressModuleUpdate(versionCode: Long) {
        AppPreferences.setSuppressedModuleUpdateVersion(versionCode)
        _moduleSyncState.value = ModuleSyncState.Idle
    }

    /**
     * Reads the module state fresh from ModuleManager instead of the cached flow; any sync result
     * other than NeedsUpdate shows the "already latest" toast with the version from the last
     * refresh, or an empty string if none is known.
     */
    fun checkModuleUpdateManually(context: Context) {
        viewModelScope.launch {
            val currentModuleState = ModuleManager.getModuleState()
            if (currentModuleState == ModuleState.NOT_INSTALLED) {
                showInstallDialog()
            } else {
                val syncResult = ModuleManager.checkSyncStatus()
                if (syncResult is ModuleSyncState.NeedsUpdate) {
                    _moduleSyncState.value = syncResult
                } else {
                    val currentVer = _installedModule.value?.version ?: ""
                    Toast.makeText(
                        context,
                        context.getString(R.string.module_already_latest, currentVer),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
    }

    /**
     * The three network toggles share one pattern: copy the new value into the flow, send it, then
     * refresh to reconcile.
     */
    fun setAllowIncoming(enabled: Boolean) {
        viewModelScope.launch {
            _networkPrefs.value = _networkPrefs.value.copy(allowIncoming = enabled)
            TailscaleController.setAllowIncoming(enabled)
            refreshModuleAndServiceStatus()
        }
    }

    fun setUseTailscaleDns(enabled: Boolean) {
        viewModelScope.launch {
            _networkPrefs.value = _networkPrefs.value.copy(useTailscaleDns = enabled)
            TailscaleController.setUseTailscaleDns(enabled)
            refreshModuleAndServiceStatus()
        }
    }

    fun setAcceptSubnetRoutes(enabled: Boolean) {
        viewModelScope.launch {
            _networkPrefs.value = _networkPrefs.value.copy(acceptSubnetRoutes = enabled)
            TailscaleController.setAcceptSubnetRoutes(enabled)
            refreshModuleAndServiceStatus()
        }
    }

    /**
     * No optimistic update here; the flows change only when the refresh reads the reset values.
     */
    fun resetNetworkPrefs() {
        viewModelScope.launch {
            TailscaleController.resetNetworkPrefs()
            refreshModuleAndServiceStatus()
        }
    }

    /**
     * Keeps the whole previous status so a failure restores it exactly, which also discards any
     * other status change made while the call ran.
     */
    fun updateHostname(newHostname: String, context: Context) {
        viewModelScope.launch {
            val previousStatus = _deviceStatus.value
            _deviceStatus.value = previousStatus.copy(hostName = newHostname)

            val result = TailscaleController.updateHostname(newHostname)
            if (result.isFailure) {
                _deviceStatus.value = previousStatus
                // Falls back to a fixed English message when the exception is missing or has no
                // localized message.
                val msg = result.exceptionOrNull()?.localizedMessage ?: "Failed to update hostname"
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(
                    context,
                    context.getString(R.string.edit_hostname_success, newHostname),
                    Toast.LENGTH_SHORT,
                ).show()
                refreshModuleAndServiceStatus()
            }
        }
    }

    // App Update
    fun checkAppUpdateManually(context: Context) {
        // Unlike the initial check, a manual check ignores the suppressed version, so a suppressed
        // update is offered again; a success with no update, or with null info, shows the "latest
        // version" toast.
        viewModelScope.launch {
            _isCheckingAppUpdate.value = true
            try {
                val result = AppUpdateManager.checkAppUpdate()
                if (result.isSuccess) {
                    val info = result.getOrNull()
                    if (info != null && info.hasUpdate) {
                        _appUpdateInfo.value = info
                    } else {
                        Toast.makeText(context, context.getString(R.string.about_latest_version), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // A failed Result is reported with its error text, or "Unknown error" when it
                    // has none; the progress flag is cleared in finally either way.
                    val error = result.exceptionOrNull()?.localizedMessage ?: "Unknown error"
                    Toast.makeText(context, context.getString(R.string.update_check_failed, error), Toast.LENGTH_SHORT).show()
                }
            } finally {
                _isCheckingAppUpdate.value = false
            }
        }
    }

    /**
     * Clears the prompt only for now; the same update is offered again on the next initial check.
     */
    fun dismissAppUpdate() {
        _appUpdateInfo.value = null
    }

    /**
     * Stores the code so performInitialCheck skips this exact version from then on, and clears the
     * current prompt.
     */
    fun suppressAppUpdate(versionCode: Long) {
        AppPreferences.setSuppressedAppUpdateVersion(versionCode)
        _appUpdateInfo.value = null
    }
}
