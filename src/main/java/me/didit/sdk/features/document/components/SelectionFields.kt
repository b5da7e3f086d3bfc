/*
 * Provides the building blocks of a selection screen: a field that opens a country picker, a
 * radio-style option row, and a helper that narrows the country list to the codes a session
 * allows. The two rows share the button radius and a 2 dp border, and they leave all selection
 * state to the caller through their click callbacks.
 */
package me.didit.sdk.features.document.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import java.util.Locale
import me.didit.sdk.R
import me.didit.sdk.models.Country
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.ThemedRadioIndicator
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The field that opens the country picker: the chosen country's flag and name, or a placeholder.
 */
@Composable
fun CountryField(
    country: Country?,
    onClick: () -> Unit,
    placeholder: String = stringResource(R.string.document_select_country)
) {
    // One shape serves both clip and border, so the ripple and the outline follow the same
    // corners.
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    // clickable comes after clip so the ripple stays inside the rounded shape, and padding comes
    // after both so the whole field can be tapped.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(2.dp, ThemeManager.surface2, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = DiditDimensions.spacingLG, vertical = DiditDimensions.spacingMD),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD)
    ) {
        // With no country, no space is left for a flag, and the placeholder starts at the edge.
        if (country != null) {
            RemoteFlagView(country.alpha2Code.lowercase(Locale.ROOT), 24.dp)
        }

        // Weight 1f fills the leftover width, which pushes the arrow to the far end.
        Text(
            text = country?.name ?: placeholder,
            modifier = Modifier.weight(1f),
            style = DiditTypography.body,
            color = if (country != null) ThemeManager.primary else DiditColors.gray400
        )

        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = ThemeManager.surface1
        )
    }
}

/**
 * One option to choose, with a radio indicator; the selected row is outlined in the button colour.
 */
@Composable
fun SelectableOptionRow(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    // selectable with Role.RadioButton reports the selected state to accessibility services; only
    // the border colour changes with the selection.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(2.dp, if (isSelected) ThemeManager.button1 else ThemeManager.surface2, shape)
            .selectable(selected = isSelected, role = Role.RadioButton, onClick = onClick)
            .padding(DiditDimensions.spacingLG),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD)
    ) {
        ThemedRadioIndicator(isSelected = isSelected)

        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = DiditTypography.bodyMedium,
            color = ThemeManager.primary
        )
    }
}

/**
 * The countries of [codes] (alpha-3 or alpha-2), in the order of [Country.all]; every country when
 * the session gives none.
 */
fun countriesWithCodes(codes: List<String>?): List<Country> {
    // Each code that Country.from resolves becomes that country's code, codes it cannot resolve
    // are dropped, and duplicates merge in the set.
    val alpha3 = codes?.mapNotNull { Country.from(it)?.code }?.toSet()
    // Country.all is returned for null, for an empty list, and also when none of the codes
    // resolve; for example, a list holding only unknown codes yields every country, not none.
    return if (alpha3.isNullOrEmpty()) Country.all else Country.all.filter { it.code in alpha3 }
}
