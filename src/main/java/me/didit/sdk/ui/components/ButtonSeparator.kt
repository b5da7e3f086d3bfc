/*
 * Lays out two dividers in surface2 with the common_or caption between them, in a row spaced by
 * spacingMD.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * A full-width "line — or — line" row between two alternative actions.
 */
@Composable
fun ButtonSeparator() {
    // CenterVertically lines the dividers up with the middle of the caption rather than its top.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both dividers have weight 1f, so they split the width left after the caption equally.
        // This keeps the caption centred whatever its translated length.
        HorizontalDivider(modifier = Modifier.weight(1f), color = ThemeManager.surface2)
        Text(
            text = stringResource(R.string.common_or),
            color = ThemeManager.surface1,
            style = DiditTypography.caption
        )
        HorizontalDivider(modifier = Modifier.weight(1f), color = ThemeManager.surface2)
    }
}
