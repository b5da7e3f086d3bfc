/*
 * Shows the chosen country as a compact pill with its flag and its name. It reads only the
 * country's alpha-2 code and name, and it fits its content, leaving width to the caller's
 * modifier.
 */
package me.didit.sdk.features.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.didit.sdk.models.Country
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.util.Locale

/**
 * A small pill naming the chosen country: its flag and name on the surface2 colour.
 */
@Composable
fun SelectedCountryBadge(
    country: Country,
    modifier: Modifier = Modifier
) {
    // Clipping to the full radius before the background gives the pill its rounded ends.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(DiditDimensions.radiusFull))
            .background(ThemeManager.surface2)
            .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingSM),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
    ) {
        // Locale.ROOT keeps the lowercasing the same on every device, so locale rules such as
        // Turkish dotted and dotless i cannot change the code.
        RemoteFlagView(country.alpha2Code.lowercase(Locale.ROOT), 16.dp)

        // A long name is cut to one line with an ellipsis instead of stretching the pill.
        Text(
            text = country.name,
            color = ThemeManager.pillText,
            style = DiditTypography.caption,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
