package com.cyrolix.tailscalemanager.core.root

import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs shell commands as root through `su -c`.
 */
object RootBridge {

    data class CommandResult(val exitCode: Int, val stdout: String, val stderr: String) {
        val isSuccess: Boolean get() = exitCode == 0
    }

    /**
     * Runs [cmd] with `su -c`, waits for it and returns its exit status and output. A su that
     * cannot be started gives a failed result with the error as stderr.
     */
    fun execute(cmd: String): CommandResult {
        val process = try {
            ProcessBuilder("su", "-c", cmd).start()
        } catch (e: java.io.IOException) {
            return CommandResult(-1, "", e.localizedMessage ?: "su not available")
        }
        process.outputStream.close()
        // stderr is drained on its own thread so a full pipe cannot block the command.
        var stderr = ""
        val errReader = thread { stderr = process.errorStream.bufferedReader().readText() }
        val stdout = process.inputStream.bufferedReader().readText()
        errReader.join()
        return CommandResult(process.waitFor(), stdout, stderr)
    }

    /** True only when su runs the command as root (uid 0). */
    suspend fun checkRootAccess(): Boolean = withContext(Dispatchers.IO) {
        val result = execute("id -u")
        result.isSuccess && result.stdout.trim() == "0"
    }
}
