package me.didit.sdk.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The secondary action: a full-width outlined button (surface2 border, primary text), with an
 * optional icon before the text. It has the same shape and height as PrimaryButton.
 */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leadingIcon: (@Composable () -> Unit)? = null
) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
            .height(DiditDimensions.buttonHeight),
        enabled = enabled,
        shape = RoundedCornerShape(ThemeManager.radiusButton),
        border = BorderStroke(1.dp, ThemeManager.surface2),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = ThemeManager.background,
            contentColor = ThemeManager.primary,
            disabledContainerColor = ThemeManager.background,
            disabledContentColor = ThemeManager.primary.copy(alpha = 0.4f)
        )
    ) {
        if (leadingIcon != null) {
            leadingIcon()
            Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
        }
        Text(text = text, style = DiditTypography.button)
    }
}
