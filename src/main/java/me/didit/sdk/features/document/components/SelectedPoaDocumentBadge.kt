/*
 * Shows the chosen proof-of-address type as a pill with the same shape, colour and padding as the
 * country badge, so the two match when placed side by side. The label is the type's string
 * resource, resolved for the current locale, so the badge needs nothing but the enum value.
 */
package me.didit.sdk.features.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import me.didit.sdk.models.session.PoaDocumentType
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * A small pill naming the chosen proof-of-address type, beside [SelectedCountryBadge]: a home
 * icon and the type's name on the surface2 colour.
 */
@Composable
fun SelectedPoaDocumentBadge(
    documentType: PoaDocumentType,
    modifier: Modifier = Modifier
) {
    // The modifier chain matches SelectedCountryBadge step for step, so changing one without the
    // other breaks their match.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(DiditDimensions.radiusFull))
            .background(ThemeManager.surface2)
            .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingSM),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
    ) {
        // The icon is decorative, so it has no content description; the text beside it carries the
        // meaning.
        Icon(
            imageVector = Icons.Default.Home,
            contentDescription = null,
            modifier = Modifier.size(DiditDimensions.iconSmall),
            tint = ThemeManager.pillText
        )

        // stringResource resolves the type's resource id in the current configuration, and a long
        // translation is cut to one line with an ellipsis.
        Text(
            text = stringResource(documentType.stringResId),
            color = ThemeManager.pillText,
            style = DiditTypography.caption,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
