/*
 * Wraps the Material3 Button with the theme's height, corner radius and button colours. enabled
 * and isLoading act separately. enabled greys the button through the disabled colours. isLoading
 * leaves it enabled but swaps the label for a spinner and drops clicks.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The main call to action: a full-width filled button in the white-label button colours. While
 * isLoading it shows a small spinner instead of the text and ignores clicks.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false
) {
    // The loading check sits inside onClick, so a loading button still looks enabled and shows
    // press feedback but does nothing.
    Button(
        onClick = { if (!isLoading) onClick() },
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
            .height(DiditDimensions.buttonHeight),
        enabled = enabled,
        shape = RoundedCornerShape(ThemeManager.radiusButton),
        colors = ButtonDefaults.buttonColors(
            containerColor = ThemeManager.button1,
            contentColor = ThemeManager.buttonText1,
            disabledContainerColor = ThemeManager.button1.copy(alpha = 0.4f),
            disabledContentColor = ThemeManager.buttonText1.copy(alpha = 0.8f)
        )
    ) {
        // fillMaxWidth comes before the caller's modifier, so a width set by the caller cannot
        // make the button narrower.
        if (isLoading) {
            // The 20dp spinner with a 2dp stroke, in the button text colour, stands in for the
            // label inside buttonHeight.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = ThemeManager.buttonText1,
                strokeWidth = 2.dp
            )
        } else {
            // Disabled, the label keeps 80% alpha over a container at 40%.
            Text(text = text, style = DiditTypography.button)
        }
    }
}
