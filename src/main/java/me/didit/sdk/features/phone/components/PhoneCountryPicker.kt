package me.didit.sdk.features.phone.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.models.Country

/**
 * Country picker for the phone number: the countries of [allowedCountries] (alpha-2 codes) in the
 * shared country sheet, with search. Picking one reports its alpha-2 code through
 * [onCountrySelected], then dismisses the sheet.
 */
@Composable
fun PhoneCountryPicker(
    allowedCountries: List<String>,
    selectedCountryCode: String,
    onCountrySelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Codes that Country.fromAlpha2 does not match are dropped. The list is rebuilt only when
    // allowedCountries changes.
    val countries = remember(allowedCountries) { allowedCountries.mapNotNull { Country.fromAlpha2(it) } }
    // An unmatched selectedCountryCode passes null, so no country is marked.
    CountrySelectionModal(
        countries = countries,
        selectedCountry = Country.fromAlpha2(selectedCountryCode),
        onCountrySelected = { country -> onCountrySelected(country.alpha2Code) },
        onDismiss = onDismiss
    )
}
