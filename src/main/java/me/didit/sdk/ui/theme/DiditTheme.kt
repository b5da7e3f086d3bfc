package me.didit.sdk.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Material theme built from the current ThemeManager colours.
 */
@Composable
fun DiditTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = ThemeManager.button1,
            onPrimary = ThemeManager.buttonText1,
            background = ThemeManager.background,
            onBackground = ThemeManager.onBackground,
            surface = ThemeManager.background,
            onSurface = ThemeManager.primary,
            secondary = ThemeManager.secondary
        ),
        content = content
    )
}
