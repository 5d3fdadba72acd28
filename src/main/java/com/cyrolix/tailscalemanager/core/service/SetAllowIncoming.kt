/*
 * Inverts the boolean into shields-up, since allowing incoming connections means shields-up false.
 */
package com.cyrolix.tailscalemanager.core.service

suspend fun setAllowIncoming(enabled: Boolean): Result<Unit> {
    val flag = if (enabled) "--shields-up=false" else "--shields-up=true"
    return TailscaleController.executeTailscaleSet(flag)
}
