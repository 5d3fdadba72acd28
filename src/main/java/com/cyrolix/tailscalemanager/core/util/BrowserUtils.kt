/*
 * Opens a URL in an app that handles ACTION_VIEW, returning true on success and showing a short
 * toast on failure.
 */
package com.cyrolix.tailscalemanager.core.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

internal fun Context.openExternalUrl(url: String): Boolean {
    // Blank input returns false before any intent is built.
    val normalizedUrl = url.takeIf(String::isNotBlank) ?: return false
    return runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(normalizedUrl)).apply {
            // Lets the call start an activity even when the receiver is not an Activity context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        true
    }.getOrElse { throwable ->
        Toast.makeText(
            this,
            throwable.localizedMessage ?: "Unable to open URL",
            Toast.LENGTH_SHORT,
        ).show()
        false
    }
}
