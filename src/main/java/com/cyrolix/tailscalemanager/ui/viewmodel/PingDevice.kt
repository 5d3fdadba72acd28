/*
 * Pings a device by IP, or by name when the IP is empty, marking that target as in progress and
 * storing its result under the same target.
 */
package com.cyrolix.tailscalemanager.ui.viewmodel

import com.cyrolix.tailscalemanager.core.service.TailscaleController
import com.cyrolix.tailscalemanager.model.TailscaleDevice

suspend fun pingDeviceAction(device: TailscaleDevice, viewModel: MainViewModel) = with(viewModel) {
    val pingTarget = device.ip.ifEmpty { device.name }
    _pingingDevices.value = _pingingDevices.value + pingTarget
    try {
        val result = TailscaleController.pingDevice(pingTarget)
        _pingResults.value = _pingResults.value + (pingTarget to result)
    } finally {
        // This sits in finally, so a ping that throws still clears the in-progress mark.
        _pingingDevices.value = _pingingDevices.value - pingTarget
    }
}
