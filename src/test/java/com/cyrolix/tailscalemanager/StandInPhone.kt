package com.cyrolix.tailscalemanager

import java.io.File
import org.json.JSONObject

/** The stand-in phone of stubs/, laid out under DEVICE_ROOT (surefire sets it and PATH). */
object StandInPhone {
    val root = File(System.getenv("DEVICE_ROOT") ?: error("DEVICE_ROOT is not set"))
    val module = File(root, "data/adb/modules/tailscale_native")
    private val stateFile get() = File(module, "state/tailscale.json")

    /** A fresh phone with the module installed and its daemon running. */
    fun layOut(edit: (JSONObject) -> Unit = {}) {
        check(ProcessBuilder("sh", "stubs/layout-device.sh").inheritIO().start().waitFor() == 0)
        editState(edit)
    }

    fun state() = JSONObject(stateFile.readText())

    fun editState(edit: (JSONObject) -> Unit) {
        val state = state()
        edit(state)
        stateFile.writeText(state.toString())
    }

    fun prefs(): JSONObject = state().getJSONObject("Prefs")

    fun daemonRunning() = ProcessBuilder("pgrep", "-f", "tailscaled").start().waitFor() == 0

    fun stopDaemon() {
        ProcessBuilder("killall", "tailscaled").start().waitFor()
    }
}
