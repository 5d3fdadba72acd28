/*
 * Describes where module syncing stands, as a closed set of states that a when expression can
 * cover exhaustively. NeedsInstall and NeedsUpdate carry version names and codes. Syncing carries
 * the current step and a progress value. Error carries a message.
 */
package com.cyrolix.tailscalemanager.core.module

sealed class ModuleSyncState {
    data object Idle : ModuleSyncState()
    data object Checking : ModuleSyncState()
    data class NeedsInstall(val bundledVersion: String, val bundledVersionCode: Long) : ModuleSyncState()
    data class NeedsUpdate(
        val currentVersion: String, val currentVersionCode: Long,
        val bundledVersion: String, val bundledVersionCode: Long
    ) : ModuleSyncState()
    data class Syncing(val step: SyncStep, val progress: Float) : ModuleSyncState()
    data object Success : ModuleSyncState()
    data class Error(val errorMessage: String) : ModuleSyncState()
}
