/*
 * Wraps content in a full-width rounded Material card with fixed surface colour, elevation and a
 * faint outline border. Content runs in a ColumnScope with 20dp padding. The caller's modifier is
 * applied first, so a clickable added by a caller covers the whole card.
 */
package com.cyrolix.tailscalemanager.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The card frame of the dashboard, styled like DeviceCard.
 */
@Composable
fun DashboardCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // fillMaxWidth is appended after the caller's modifier, so every card spans its parent's width
    // whatever the caller passes.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLowest),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f)),
    ) {
        // Passing content straight to Column lets callers use ColumnScope modifiers such as weight
        // and align inside the card.
        Column(modifier = Modifier.fillMaxWidth().padding(20.dp), content = content)
    }
}
