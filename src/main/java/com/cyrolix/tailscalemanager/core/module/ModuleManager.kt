package com.cyrolix.tailscalemanager.core.module

import android.content.Context
import com.cyrolix.tailscalemanager.core.root.RootBridge
import com.cyrolix.tailscalemanager.model.ModuleInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ModuleManager {
    private const val MODULE_ID = "tailscale_native"
    // Install directory of the module.
    private const val MODULE_DIR = "/data/adb/modules/$MODULE_ID"
    private const val KSU_BIN_COMMAND_TARGET = "/data/adb/ksu/bin/tailscale"

    /**
     * Returns whether the Tailscale native service module is not installed, disabled or enabled.
     */
    suspend fun getModuleState(): ModuleState = withContext(Dispatchers.IO) {
        // The test prints 1 or 0, so the answer is read from stdout rather than the exit code. A
        // missing module.prop means the module is not installed, even if the directory exists.
        val checkProp = RootBridge.execute("[ -f \"$MODULE_DIR/module.prop\" ] && echo 1 || echo 0")
        // Any output other than "1", including empty output from a failed command, counts as not
        // installed.
        if (checkProp.stdout.trim() != "1") {
            return@withContext ModuleState.NOT_INSTALLED
        }

        val checkDisable = RootBridge.execute("[ -f \"$MODULE_DIR/disable\" ] && echo 1 || echo 0")
        if (checkDisable.stdout.trim() == "1") {
            return@withContext ModuleState.DISABLED
        }

        ModuleState.ENABLED
    }

    /**
     * Fetches current module metadata directly from disk by reading module.prop via root.
     */
    suspend fun getInstalledModule(): ModuleInfo? = withContext(Dispatchers.IO) {
        val checkProp = RootBridge.execute("[ -f \"$MODULE_DIR/module.prop\" ] && echo 1 || echo 0")
        if (checkProp.stdout.trim() != "1") {
            return@withContext null
        }

        val catProp = RootBridge.execute("cat \"$MODULE_DIR/module.prop\"")
        if (!catProp.isSuccess) {
            return@withContext null
        }

        val propMap = mutableMapOf<String, String>()
        catProp.stdout.lineSequence().forEach { line ->
            val trimLine = line.trim()
            // Blank lines, "#" comments and lines without "=" are skipped. If a key repeats, the
            // last line wins.
            if (trimLine.isNotEmpty() && !trimLine.startsWith("#") && trimLine.contains("=")) {
                // With limit = 2 only the first "=" splits, so "description=a=b" gives key
                // "description" and value "a=b".
                val parts = trimLine.split("=", limit = 2)
                propMap[parts[0].trim()] = parts[1].trim()
            }
        }

        val id = propMap["id"] ?: MODULE_ID
        val name = propMap["name"] ?: "Tailscale Native Service"
        val version = propMap["version"] ?: "unknown"
        val versionCodeStr = propMap["versionCode"] ?: "0"
        // A missing or non-numeric versionCode becomes 0. checkSyncStatus then reports
        // NeedsUpdate.
        val versionCode = versionCodeStr.toLongOrNull() ?: 0L
        val author = propMap["author"] ?: "Unknown"
        val description = propMap["description"] ?: ""

        // Determine enabled state
        val enabledCheck = RootBridge.execute("[ ! -f \"$MODULE_DIR/disable\" ] && echo 1 || echo 0")
        val enabled = enabledCheck.stdout.trim() == "1"

        ModuleInfo(
            id = id,
            name = name,
            version = version,
            versionCode = versionCode,
            author = author,
            description = description,
            isInstalled = true,
            isEnabled = enabled
        )
    }

    /**
     * Enables the module (removes disable marker and starts the service if the daemon is not running).
     */
    suspend fun enableModule(): Result<Unit> = withContext(Dispatchers.IO) {
        // Only an exception thrown by RootBridge.execute becomes a failure. The exit status of
        // each command is not inspected.
        try {
            RootBridge.execute("rm -f \"$MODULE_DIR/disable\"")
            // Recreate the tailscale symlink in the KSU bin directory
            val binDir = "/data/adb/ksu/bin"
            // ln -sf replaces an existing link, so this can run again safely when the link is
            // already present.
            RootBridge.execute("mkdir -p $binDir && ln -sf \"$MODULE_DIR/system/bin/tailscale\" \"$KSU_BIN_COMMAND_TARGET\" && chmod 755 \"$KSU_BIN_COMMAND_TARGET\"")
            
            // Check if daemon is running
            val pgrep = RootBridge.execute("pgrep -f tailscaled")
            // pgrep exits non-zero when nothing matches. Either that or empty output means the
            // daemon is down.
            if (!pgrep.isSuccess || pgrep.stdout.trim().isEmpty()) {
                // Restarts service.sh
                RootBridge.execute("nohup sh \"$MODULE_DIR/service.sh\" >/dev/null 2>&1 &")
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Disables the module, brings tailscale down and kills the daemon.
     */
    suspend fun disableModule(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            RootBridge.execute("touch \"$MODULE_DIR/disable\"")
            RootBridge.execute("$MODULE_DIR/system/bin/tailscale down 2>/dev/null")
            RootBridge.execute("killall tailscaled 2>/dev/null")
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Deletes the module from the disk after stopping the daemon and removing the symlink.
     */
    suspend fun deleteModule(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Stop tailscale before deleting, because the binary used here lives inside
            // MODULE_DIR.
            RootBridge.execute("$MODULE_DIR/system/bin/tailscale down 2>/dev/null")
            RootBridge.execute("killall tailscaled 2>/dev/null")
            // The link points into MODULE_DIR and would dangle once that directory is removed.
            RootBridge.execute("rm -f \"$KSU_BIN_COMMAND_TARGET\"")
            RootBridge.execute("rm -rf \"$MODULE_DIR\"")
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Compares the installed module against the built-in module version v1.0.
     */
    suspend fun checkSyncStatus(): ModuleSyncState = withContext(Dispatchers.IO) {
        val current = getInstalledModule()
        val assetVersionName = "v1.0"
        // This must match the versionCode written in the fallback module.prop (10000). Otherwise a
        // fresh sync would still report NeedsUpdate.
        val assetVersionCode = 10000L

        if (current == null) {
            return@withContext ModuleSyncState.NeedsInstall(
                bundledVersion = assetVersionName,
                bundledVersionCode = assetVersionCode
            )
        }

        // Only an older install needs an update. An equal or newer versionCode is Idle, for
        // example 9999 < 10000 gives NeedsUpdate.
        if (current.versionCode < assetVersionCode) {
            return@withContext ModuleSyncState.NeedsUpdate(
                currentVersion = current.version,
                currentVersionCode = current.versionCode,
                bundledVersion = assetVersionName,
                bundledVersionCode = assetVersionCode
            )
        }

        ModuleSyncState.Idle
    }

    /**
     * Synchronizes or installs the built-in KernelSU module.
     * Extracts tailscale_module.zip from assets and unzips it under root, or writes a bare
     * module.prop if the asset is missing, then configures symlinks and permissions.
     */
    suspend fun syncModule(context: Context, onProgress: suspend (SyncStep, Float) -> Unit): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Progress values rise from 0.1 through 0.35, 0.6 and 0.85 to 1.0.
            onProgress(SyncStep.PREPARING, 0.1f)

            // 1. Extract zip from assets to cache directory
            val cacheFile = File(context.cacheDir, "tailscale_module.zip")
            var assetExists = true
            // Any failure while opening or copying the asset switches to the bare module.prop
            // fallback.
            try {
                context.assets.open("tailscale_module.zip").use { input ->
                    cacheFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            } catch (e: Exception) {
                // Asset extraction failed
                assetExists = false
            }

            onProgress(SyncStep.EXTRACTING, 0.35f)

            // 2. If no asset zip exists, write module.prop directly and prepare the directory structure.
            if (!assetExists || !cacheFile.exists()) {
                onProgress(SyncStep.INSTALLING, 0.6f)

                // Building basic structures on device
                RootBridge.execute("mkdir -p \"$MODULE_DIR/state\" \"$MODULE_DIR/system/bin\" \"$MODULE_DIR/bin\" /data/adb/ksu/bin")

                // Save module.prop
                val propContent = "id=tailscale_native\n" +
                        "name=Tailscale Native Service\n" +
                        "version=v1.0\n" +
                        "versionCode=10000\n" +
                        "author=exampledev\n" +
                        "description=原生运行的 Tailscale 守护进程。包含开机自启、事件驱动的动态切网自愈，以及代理防死锁路由策略。\n"
                // The app can write to its cache, so the file is staged there and then copied into
                // place as root.
                val propFile = File(context.cacheDir, "module.prop")
                propFile.writeText(propContent)
                val copyProp = RootBridge.execute("cp \"${propFile.absolutePath}\" \"$MODULE_DIR/module.prop\" && chmod 644 \"$MODULE_DIR/module.prop\"")
                propFile.delete()
                if (!copyProp.isSuccess) return@withContext Result.failure(Exception(copyProp.stderr.trim()))
            } else {
                onProgress(SyncStep.INSTALLING, 0.6f)

                // 3. Unzip under root shell to /data/adb/modules
                val sourceZipPath = cacheFile.absolutePath
                // Copy zip to device /data/local/tmp temporary directory for root unzipping
                val copyZip = RootBridge.execute("cp \"$sourceZipPath\" \"/data/local/tmp/tailscale_module.zip\"")
                val tempZipPath = "/data/local/tmp/tailscale_module.zip"

                // unzip -o overwrites files from an earlier install without prompting.
                val unzip = RootBridge.execute("mkdir -p \"$MODULE_DIR\" && unzip -o \"$tempZipPath\" -d \"$MODULE_DIR\"")

                // Cleanup temp zip on device
                RootBridge.execute("rm -f \"$tempZipPath\"")
                val failed = if (!copyZip.isSuccess) copyZip else unzip
                if (!failed.isSuccess) return@withContext Result.failure(Exception(failed.stderr.trim()))
            }

            onProgress(SyncStep.CONFIGURING_PERMISSIONS, 0.85f)

            // Remove any disable marker
            RootBridge.execute("rm -f \"$MODULE_DIR/disable\"")

            // Set permissions
            RootBridge.execute("chmod -R 755 \"$MODULE_DIR\"")
            // Errors are silenced because the fallback path may not create these files.
            RootBridge.execute("chmod -R 755 \"$MODULE_DIR/bin\" 2>/dev/null")
            RootBridge.execute("chmod 755 \"$MODULE_DIR/system/bin/tailscale\" 2>/dev/null")

            // Create symlink in /data/adb/ksu/bin for quick root pathing
            // The link target may be absent after the fallback install, so this step must not
            // abort the sync.
            RootBridge.execute("ln -sf \"$MODULE_DIR/system/bin/tailscale\" \"$KSU_BIN_COMMAND_TARGET\" 2>/dev/null")
            RootBridge.execute("chmod 755 \"$KSU_BIN_COMMAND_TARGET\" 2>/dev/null")

            // Start service daemon immediately
            RootBridge.execute("nohup sh \"$MODULE_DIR/service.sh\" >/dev/null 2>&1 &")

            onProgress(SyncStep.COMPLETED, 1.0f)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
