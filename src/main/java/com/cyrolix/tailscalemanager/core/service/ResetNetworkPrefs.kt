/*
 * Resets three prefs in one set call: incoming allowed, DNS accepted, routes refused.
 */
package com.cyrolix.tailscalemanager.core.service

suspend fun resetNetworkPrefs(): Result<Unit> =
    TailscaleController.executeTailscaleSet("--shields-up=false --accept-dns=true --accept-routes=false")
