/*
 * Immutable ping outcome whose fields other than isSuccess default to false or empty strings.
 */
package com.cyrolix.tailscalemanager.model

data class PingResult(
    val isSuccess: Boolean,
    val isDirect: Boolean = false,
    val relayOrEndpoint: String = "",
    val latency: String = "",
    val message: String = ""
)
