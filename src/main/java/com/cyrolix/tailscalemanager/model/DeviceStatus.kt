/*
 * Device status snapshot; a default instance shows "--" for host and IP and a Stopped backend.
 */
package com.cyrolix.tailscalemanager.model

data class DeviceStatus(
    val hostName: String = "--",
    val ipAddress: String = "--",
    val accountName: String = "",
    val displayName: String = "",
    val backendState: String = "Stopped",
    val authUrl: String = "",
)
