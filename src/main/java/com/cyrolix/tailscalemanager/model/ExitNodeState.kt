/*
 * Exit node settings together with the candidate ExitNodePeer list; every field has a default, so
 * a bare instance starts with no peers.
 */
package com.cyrolix.tailscalemanager.model

data class ExitNodeState(
    val currentExitNodeId: String = "",
    val currentExitNodeName: String = "",
    val allowLanAccess: Boolean = false,
    val isAdvertisingExitNode: Boolean = false,
    val availablePeers: List<ExitNodePeer> = emptyList(),
)
