package me.didit.sdk.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Top bar of a feature's screens: an optional back button, the progress bar (or a filler when
 * the white label hides it) and an optional close button. A missing button leaves a 20dp spacer,
 * so the middle stays centred. With the progress bar hidden and no buttons it draws nothing.
 */
@Composable
fun FeatureStepsHeader(
    currentStep: Int,
    totalSteps: Int,
    onBack: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Nothing to show: no progress bar and no buttons
    if (ThemeManager.hideProgressBar && onBack == null && onClose == null) {
        // Returning before the Row also drops its 36dp height, so the content below moves up.
        return
    }

    // The top padding comes after height, so it is taken from inside the 36dp instead of added to
    // it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(36.dp)
            .padding(horizontal = DiditDimensions.spacingLG)
            .padding(top = DiditDimensions.spacingXS),
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (onBack != null) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = ThemeManager.primary,
                modifier = Modifier
                    .size(20.dp)
                    .clickable { onBack() }
            )
        } else {
            // Same 20dp as the back icon, so the middle keeps the same span with or without the
            // button.
            Spacer(modifier = Modifier.width(20.dp))
        }

        if (ThemeManager.hideProgressBar) {
            // A weighted spacer keeps both sides at the edges when the bar is hidden.
            Spacer(modifier = Modifier.weight(1f))
        } else {
            HorizontalProgressBar(
                currentStep = currentStep,
                totalSteps = totalSteps,
                modifier = Modifier.weight(1f)
            )
        }

        if (onClose != null) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Close",
                tint = ThemeManager.primary,
                modifier = Modifier
                    .size(20.dp)
                    .clickable { onClose() }
            )
        } else {
            // Mirrors the back-side spacer, keeping the middle centred.
            Spacer(modifier = Modifier.width(20.dp))
        }
    }
}
