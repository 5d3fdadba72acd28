/*
 * Runs a module sync and mirrors it into the view model's sync state: each progress callback sets
 * Syncing with its step and progress, then the returned Result becomes Success or Error.
 */
package com.cyrolix.tailscalemanager.ui.viewmodel

import android.content.Context
import com.cyrolix.tailscalemanager.core.module.ModuleManager
import com.cyrolix.tailscalemanager.core.module.ModuleSyncState

suspend fun startModuleSyncAction(appContext: Context, viewModel: MainViewModel) = with(viewModel) {
    val syncResult = ModuleManager.syncModule(appContext) { step, progress ->
        _moduleSyncState.value = ModuleSyncState.Syncing(step, progress)
    }

    // Only a successful sync refreshes module and service status; a failure with no localized
    // message is reported as "Unknown error".
    syncResult.fold(
        onSuccess = {
            _moduleSyncState.value = ModuleSyncState.Success
            refreshModuleAndServiceStatus()
        },
        onFailure = { throwable ->
            _moduleSyncState.value =
                ModuleSyncState.Error(throwable.localizedMessage ?: "Unknown error")
        }
    )
}
