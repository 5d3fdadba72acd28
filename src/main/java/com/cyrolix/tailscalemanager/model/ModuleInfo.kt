/*
 * Metadata for one module; by default it is marked not installed but enabled.
 */
package com.cyrolix.tailscalemanager.model

data class ModuleInfo(
    val id: String,
    val name: String,
    val version: String,
    val versionCode: Long,
    val author: String,
    val description: String,
    val isInstalled: Boolean = false,
    val isEnabled: Boolean = true,
)
