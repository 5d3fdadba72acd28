package com.cyrolix.tailscalemanager.core.module

/**
 * Steps of a module install or update, in the order syncModule reports them.
 */
enum class SyncStep {
    PREPARING,
    EXTRACTING,
    INSTALLING,
    CONFIGURING_PERMISSIONS,
    COMPLETED,
}
