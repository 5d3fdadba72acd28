/*
 * Exposes Tailscale CLI operations that run with root as suspend calls for the rest of the app.
 * Each wrapper moves its work onto Dispatchers.IO and forwards to a same-named top-level function
 * in this package, imported under an OnIo alias. The object keeps no mutable state, so callers
 * need no setup or call order. tailscaleBin is the command prefix the shell commands start with,
 * and executeTailscaleSet runs one `tailscale set` command through RootBridge and turns its
 * outcome into a Result.
 */
package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge
import com.cyrolix.tailscalemanager.core.service.getServiceState as getServiceStateOnIo
import com.cyrolix.tailscalemanager.core.service.getDeviceStatus as getDeviceStatusOnIo
import com.cyrolix.tailscalemanager.core.service.updateHostnameCommand as updateHostnameOnIo
import com.cyrolix.tailscalemanager.core.service.getAccountProfiles as getAccountProfilesOnIo
import com.cyrolix.tailscalemanager.core.service.switchAccountCommand as switchAccountOnIo
import com.cyrolix.tailscalemanager.core.service.generateLoginUrl as generateLoginUrlOnIo
import com.cyrolix.tailscalemanager.core.service.logout as logoutOnIo
import com.cyrolix.tailscalemanager.core.service.getExitNodeState as getExitNodeStateOnIo
import com.cyrolix.tailscalemanager.core.service.setExitNodeCommand as setExitNodeOnIo
import com.cyrolix.tailscalemanager.core.service.setAllowLanAccess as setAllowLanAccessOnIo
import com.cyrolix.tailscalemanager.core.service.setAdvertiseExitNode as setAdvertiseExitNodeOnIo
import com.cyrolix.tailscalemanager.core.service.getServiceVersion as getServiceVersionOnIo
import com.cyrolix.tailscalemanager.core.service.getDeviceList as getDeviceListOnIo
import com.cyrolix.tailscalemanager.core.service.pingDevice as pingDeviceOnIo
import com.cyrolix.tailscalemanager.core.service.getNetworkPrefs as getNetworkPrefsOnIo
import com.cyrolix.tailscalemanager.core.service.setAllowIncoming as setAllowIncomingOnIo
import com.cyrolix.tailscalemanager.core.service.setUseTailscaleDnsCommand as setUseTailscaleDnsOnIo
import com.cyrolix.tailscalemanager.core.service.setAcceptSubnetRoutes as setAcceptSubnetRoutesOnIo
import com.cyrolix.tailscalemanager.core.service.resetNetworkPrefs as resetNetworkPrefsOnIo
import com.cyrolix.tailscalemanager.model.AccountProfile
import com.cyrolix.tailscalemanager.model.DeviceStatus
import com.cyrolix.tailscalemanager.model.ExitNodeState
import com.cyrolix.tailscalemanager.model.PingResult
import com.cyrolix.tailscalemanager.model.TailscaleDevice
import com.cyrolix.tailscalemanager.model.TailscaleNetworkPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TailscaleController {

    /**
     * Holds a command prefix rather than a bare file path: the second branch appends a quoted
     * --socket flag, so the value is only usable when interpolated into a shell command string.
     */
    val tailscaleBin: String
        get() = if (isWrapperAvailable) {
            "/data/adb/modules/tailscale_native/system/bin/tailscale"
        } else {
            "/data/adb/modules/tailscale_native/bin/tailscale_bin " +
                "--socket=\"/data/adb/modules/tailscale_native/state/tailscaled.sock\""
        }

    /**
     * The getter returns a constant true, so tailscaleBin currently resolves to the wrapper path
     * under system/bin.
     */
    val isWrapperAvailable: Boolean
        get() = true

    /**
     * Reads return plain model values, while mutating calls return Result so the caller can tell a
     * failed command from success.
     */
    suspend fun getServiceState(): ServiceState =
        withContext(Dispatchers.IO) { getServiceStateOnIo() }

    suspend fun getDeviceStatus(): DeviceStatus = withContext(Dispatchers.IO) { getDeviceStatusOnIo() }

    suspend fun updateHostname(hostname: String): Result<Unit> = withContext(Dispatchers.IO) { updateHostnameOnIo(hostname) }

    suspend fun getAccountProfiles(): List<AccountProfile> = withContext(Dispatchers.IO) { getAccountProfilesOnIo() }

    suspend fun switchAccount(profile: String): Result<Unit> = withContext(Dispatchers.IO) { switchAccountOnIo(profile) }

    suspend fun generateLoginUrl(): Result<String> = withContext(Dispatchers.IO) { generateLoginUrlOnIo() }

    suspend fun logout(): Result<Unit> = withContext(Dispatchers.IO) { logoutOnIo() }

    suspend fun getExitNodeState(): ExitNodeState = withContext(Dispatchers.IO) { getExitNodeStateOnIo() }

    /**
     * The delegate takes allowLan before node, so the arguments are passed in the reverse of this
     * method's own order.
     */
    suspend fun setExitNode(node: String, allowLan: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setExitNodeOnIo(allowLan, node) }

    suspend fun setAllowLanAccess(enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setAllowLanAccessOnIo(enabled) }

    suspend fun setAdvertiseExitNode(enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setAdvertiseExitNodeOnIo(enabled) }

    suspend fun getServiceVersion(): String = withContext(Dispatchers.IO) { getServiceVersionOnIo() }

    suspend fun getDeviceList(): List<TailscaleDevice> = withContext(Dispatchers.IO) { getDeviceListOnIo() }

    suspend fun pingDevice(ipOrHost: String): PingResult = withContext(Dispatchers.IO) { pingDeviceOnIo(ipOrHost) }

    suspend fun getNetworkPrefs(): TailscaleNetworkPrefs = withContext(Dispatchers.IO) { getNetworkPrefsOnIo() }

    suspend fun setAllowIncoming(enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setAllowIncomingOnIo(enabled) }

    suspend fun setUseTailscaleDns(enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setUseTailscaleDnsOnIo(enabled) }

    suspend fun setAcceptSubnetRoutes(enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) { setAcceptSubnetRoutesOnIo(enabled) }

    suspend fun resetNetworkPrefs(): Result<Unit> = withContext(Dispatchers.IO) { resetNetworkPrefsOnIo() }

    // Fails only when the command reports an error on stderr.
    suspend fun executeTailscaleSet(arguments: String): Result<Unit> {
        // arguments are spliced in unquoted, so the caller must pass ready-formatted flags; for
        // example "--hostname=x" yields the prefix followed by " set --hostname=x".
        val cmd = "$tailscaleBin set $arguments"
        val result = RootBridge.execute(cmd)
        // A command that reports failure but leaves stderr empty still counts as success. For
        // example, isSuccess=false with stderr "" gives success, while isSuccess=false with stderr
        // "denied" gives failure.
        return if (result.isSuccess || result.stderr.isEmpty()) {
            Result.success(Unit)
        } else {
            // Reached only with non-empty stderr, so the exception message is the stderr text.
            Result.failure(Exception(result.stderr.ifEmpty { result.stdout }))
        }
    }
}
