/*
 * Immutable record of one account, with its tailnet, nickname and a selection flag.
 */
package com.cyrolix.tailscalemanager.model

data class AccountProfile(
    val id: String,
    val nickname: String,
    val tailnet: String,
    val account: String,
    val isSelected: Boolean,
)
