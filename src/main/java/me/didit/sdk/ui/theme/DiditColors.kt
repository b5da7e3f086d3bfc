package me.didit.sdk.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Fixed colours that do not follow the white label.
 */
object DiditColors {
    val error = Color(0xFFDC2626)
    val success = Color(0xFF16A34A)
    val gray400 = Color(0xFF9CA3AF)
}
