/*
 * Maps the boolean onto the accept-routes flag and passes it to
 * TailscaleController.executeTailscaleSet.
 */
package com.cyrolix.tailscalemanager.core.service

suspend fun setAcceptSubnetRoutes(enabled: Boolean): Result<Unit> {
    val flag = if (enabled) "--accept-routes=true" else "--accept-routes=false"
    return TailscaleController.executeTailscaleSet(flag)
}
