package com.cyrolix.tailscalemanager.core.module

/**
 * Installation state of the module: NOT_INSTALLED without module.prop, DISABLED with the disable
 * marker, ENABLED otherwise.
 */
enum class ModuleState {
    NOT_INSTALLED,
    DISABLED,
    ENABLED,
}
