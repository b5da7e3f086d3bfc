package me.didit.sdk.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing, radius and size scale shared by every screen.
 */
object DiditDimensions {
    val spacingXXS = 2.dp
    val spacingXS = 4.dp
    val spacingSM = 8.dp
    val spacingMD = 12.dp
    val spacingLG = 16.dp
    val spacingXL = 24.dp
    val spacingXXL = 32.dp
    val spacingXXXL = 48.dp

    val radiusMedium = 8.dp
    val radiusLarge = 16.dp
    val radiusFull = 999.dp

    val buttonHeight = 52.dp
    val logoHeightLarge = 56.dp

    val iconSmall = 16.dp
    val iconMedium = 24.dp
    val iconLarge = 32.dp
    val iconHuge = 64.dp
}
