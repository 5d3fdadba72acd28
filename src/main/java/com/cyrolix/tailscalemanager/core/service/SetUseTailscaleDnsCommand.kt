/*
 * Maps the enabled flag onto `--accept-dns` and hands it to
 * `TailscaleController.executeTailscaleSet`.
 */
package com.cyrolix.tailscalemanager.core.service

suspend fun setUseTailscaleDnsCommand(enabled: Boolean): Result<Unit> =
    TailscaleController.executeTailscaleSet(if (enabled) "--accept-dns=true" else "--accept-dns=false")
