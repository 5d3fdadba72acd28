/*
 * Immutable device record: five fields must be given, the rest default to empty strings or false,
 * and equality compares every field.
 */
package com.cyrolix.tailscalemanager.model

data class TailscaleDevice(
    val id: String,
    val name: String,
    val ip: String,
    val os: String,
    val version: String = "",
    val isOnline: Boolean,
    val isSelf: Boolean = false,
    val curAddr: String = "",
    val relay: String = "",
    val lastSeen: String = "",
    val isExitNode: Boolean = false
)
