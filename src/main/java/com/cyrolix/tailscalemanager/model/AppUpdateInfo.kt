/*
 * Describes an app release; hasUpdate stays false unless the creator sets it explicitly.
 */
package com.cyrolix.tailscalemanager.model

data class AppUpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val changelog: String,
    val downloadUrl: String,
    val apkSize: String,
    val hasUpdate: Boolean = false,
)
