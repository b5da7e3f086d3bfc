/*
 * Draws progress as two stacked Boxes: a 4dp track in surface2 and a fill in button1 whose width
 * is a fraction of the track. The fraction is worked out again from the step counts on each
 * composition, with no animation and no state.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.ThemeManager

/**
 * A thin rounded track, as wide as it may be, filled to currentStep / totalSteps (clamped to
 * 0..1; empty when totalSteps is 0).
 */
@Composable
fun HorizontalProgressBar(
    currentStep: Int,
    totalSteps: Int,
    modifier: Modifier = Modifier
) {
    // For example, step 2 of 5 gives 0.4. Step 7 of 5 is clamped to 1, and a negative step is
    // clamped to 0.
    val fraction = if (totalSteps > 0) {
        (currentStep.toFloat() / totalSteps).coerceIn(0f, 1f)
    } else {
        // This also covers a negative total, so there is never a division by zero or by a negative
        // number.
        0f
    }
    // Percent 50 rounds each end of the 4dp height into a half circle.
    val shape = RoundedCornerShape(percent = 50)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(4.dp)
            .clip(shape)
            .background(ThemeManager.surface2)
    ) {
        // fillMaxWidth(fraction) is measured against the track's width. Clipping the fill as well
        // keeps its right end rounded.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(fraction)
                .clip(shape)
                .background(ThemeManager.button1)
        )
    }
}
