/*
 * Shows a note as an info icon beside wrapping text on a rounded, tinted panel, taking its colours
 * and sizes from the theme and keeping no state.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * A short note on a tinted panel with an info icon, for a requirement the user should know before
 * choosing a document.
 */
@Composable
fun InfoNote(
    text: String,
    modifier: Modifier = Modifier
) {
    // The background comes before the padding, so the tint fills the padding too, and the caller's
    // modifier comes first so its own sizing and spacing wrap the whole panel.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(ThemeManager.surface2, RoundedCornerShape(DiditDimensions.radiusMedium))
            .padding(DiditDimensions.spacingMD),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
    ) {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(DiditDimensions.iconSmall),
            tint = ThemeManager.secondary
        )

        // Weight lets long text wrap in the space left beside the icon instead of pushing the icon
        // out of the row.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = DiditTypography.caption,
            color = ThemeManager.secondary
        )
    }
}
