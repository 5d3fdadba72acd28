/*
 * One entry in ExitNodeState's peer list, flagged as online and whether it is the current exit
 * node.
 */
package com.cyrolix.tailscalemanager.model

data class ExitNodePeer(
    val id: String,
    val hostname: String,
    val ip: String,
    val isCurrentExitNode: Boolean,
    val isOnline: Boolean,
)
