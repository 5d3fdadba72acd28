package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TailscaleController {

    val tailscaleBin: String
        get() = if (isWrapperAvailable) {
            "/data/adb/modules/tailscale_native/system/bin/tailscale"
        } else {
            "/data/adb/modules/tailscale_native/bin/tailscale_bin " +
                "--socket=\"/data/adb/modules/tailscale_native/state/tailscaled.sock\""
        }

    val isWrapperAvailable: Boolean
        get() = true

    suspend fun getServiceState(): TailscaleServiceState =
        withContext(Dispatchers.IO) { getServiceStateOnIo() }

    suspend fun getDeviceStatus(): TailscaleDeviceStatus = withContext(Dispatchers.IO) { getDeviceStatusOnIo() }

    suspend fun updateHostname(hostname: String): Result<Unit> = withContext(Dispatchers.IO) { updateHostnameOnIo(hostname) }

    suspend fun getAccountProfiles(): AccountProfilesInfo = withContext(Dispatchers.IO) { getAccountProfilesOnIo() }

    suspend fun switchAccount(profile: String): Result<Unit> = withContext(Dispatchers.IO) { switchAccountOnIo(profile) }

    suspend fun generateLoginUrl(): Result<Unit> = withContext(Dispatchers.IO) { generateLoginUrlOnIo() }

    suspend fun logout(): Result<Unit> = withContext(Dispatchers.IO) { logoutOnIo() }

    suspend fun getExitNodeState(): ExitNodeInfo = withContext(Dispatchers.IO) { getExitNodeStateOnIo() }

    suspend fun setExitNode(node: String, enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setExitNodeOnIo(enabled, node) }

    suspend fun setAllowLanAccess(enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setAllowLanAccessOnIo(enabled) }

    suspend fun setAdvertiseExitNode(enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setAdvertiseExitNodeOnIo(enabled) }

    suspend fun getServiceVersion(): ServiceVersionInfo = withContext(Dispatchers.IO) { getServiceVersionOnIo() }

    suspend fun getDeviceList(): List<DeviceInfo> = withContext(Dispatchers.IO) { getDeviceListOnIo() }

    suspend fun pingDevice(device: String): String = withContext(Dispatchers.IO) { pingDeviceOnIo(device) }

    suspend fun getNetworkPrefs(): NetworkPrefsInfo = withContext(Dispatchers.IO) { getNetworkPrefsOnIo() }

    suspend fun setAllowIncoming(enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setAllowIncomingOnIo(enabled) }

    suspend fun setUseTailscaleDns(enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setUseTailscaleDnsOnIo(enabled) }

    suspend fun setAcceptSubnetRoutes(enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setAcceptSubnetRoutesOnIo(enabled) }

    suspend fun resetNetworkPrefs(): Result<Unit> = withContext(Dispatchers.IO) { resetNetworkPrefsOnIo() }

    // Fails only when the command reports an error on stderr.
    suspend fun executeTailscaleSet(arguments: String): Result<Unit> {
        val cmd = "$tailscaleBin set $arguments"
        val result = RootBridge.execute(cmd)
        return if (result.isSuccess || result.stderr.isEmpty()) {
            Result.success(Unit)
        } else {
            Result.failure(Exception(result.stderr.ifEmpty { result.stdout }))
        }
    }
}
