package com.cyrolix.tailscalemanager.core.root

/**
 * Outcome of the startup root check; CHECKING until su has answered.
 */
enum class RootState {
    CHECKING,
    GRANTED,
    DENIED,
}
