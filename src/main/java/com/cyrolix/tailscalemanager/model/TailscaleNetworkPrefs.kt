/*
 * Immutable settings whose no-argument defaults turn on every option except accepting subnet
 * routes.
 */
package com.cyrolix.tailscalemanager.model

data class TailscaleNetworkPrefs(
    val allowIncoming: Boolean = true,
    val useTailscaleDns: Boolean = true,
    val acceptSubnetRoutes: Boolean = false,
    val autoUpdate: Boolean = true
)
