package com.cyrolix.tailscalemanager.core.service

/**
 * Whether tailscaled runs and is up; UNKNOWN until the first check.
 */
enum class ServiceState {
    STOPPED,
    RUNNING,
    UNKNOWN,
}
