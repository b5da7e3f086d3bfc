/*
 * Builds the proof-of-address selection screen from the coordinator's selected country and
 * document type, which it collects as state and changes only through the coordinator. The allowed
 * countries, the document types per country and the accepted languages come from the session step
 * data read when the screen is first composed. Choosing a country in the modal stores it and then
 * drops a chosen type the new country does not accept. The continue button is enabled only once a
 * country and a type offered for it are both set, and it moves the coordinator on to the upload
 * screen.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.features.document.components.CountryField
import me.didit.sdk.features.document.components.SelectableOptionRow
import me.didit.sdk.features.document.components.countriesWithCodes
import me.didit.sdk.features.poa.PoaCoordinator
import me.didit.sdk.models.Country
import me.didit.sdk.models.session.PoaDocumentType
import me.didit.sdk.models.session.PoaDocumentsAllowed
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.util.Locale

/**
 * First screen of the proof-of-address step: the user picks the country of the address (from the
 * session's allowed countries, or any country when the session names none), then one of the
 * document types accepted there, and continues to the upload. The languages the session accepts
 * the document in are shown as a note.
 *
 * [currentStep] is the one-based position of the feature in the header.
 */
@Composable
fun PoaSelectionScreen(
    coordinator: PoaCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val selectedCountryCode by coordinator.selectedCountryCode.collectAsState()
    val selectedDocumentType by coordinator.selectedDocumentType.collectAsState()

    // Read once for the screen's lifetime; later changes to the SDK's step data are not picked up
    // until the screen is composed anew.
    val stepData = remember { DiditSdk.sessionStepData }
    val documentsAllowed = stepData?.poaDocumentsAllowed
    val countries = remember(documentsAllowed) { countriesWithCodes(documentsAllowed?.countryCodes) }
    // The coordinator stores the code that Country.from returned, so this lookup turns it back
    // into a country; null leaves the field empty and hides the type list.
    val selectedCountry = remember(selectedCountryCode) { selectedCountryCode?.let { Country.from(it) } }
    val documentTypes = remember(documentsAllowed, selectedCountry) {
        selectedCountry?.let { allowedDocumentTypes(documentsAllowed, it) }.orEmpty()
    }
    // Computed once per step data; an empty result hides the languages note below.
    val languages = remember(stepData) { languageNames(stepData?.poaLanguagesAllowed) }

    var showCountryPicker by remember { mutableStateOf(false) }

    // The membership check keeps the button off whenever the stored type is not offered for the
    // current country, whichever way the two got out of step.
    val canContinue = selectedCountry != null &&
        selectedDocumentType != null &&
        selectedDocumentType in documentTypes

    ScreenContainer(modifier = modifier) {
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onClose = onClose
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(DiditDimensions.spacingLG)
        ) {
            Text(
                text = stringResource(R.string.poa_select_title),
                style = DiditTypography.title,
                color = ThemeManager.primary
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            Text(
                text = stringResource(R.string.poa_select_subtitle),
                style = DiditTypography.body,
                color = ThemeManager.secondary
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            CountryField(
                country = selectedCountry,
                onClick = { showCountryPicker = true }
            )

            // The document types are offered once a country is chosen
            if (selectedCountry != null) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

                Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
                    documentTypes.forEach { type ->
                        SelectableOptionRow(
                            label = stringResource(type.stringResId),
                            isSelected = type == selectedDocumentType,
                            onClick = { coordinator.selectDocumentType(type) }
                        )
                    }
                }
            }

            if (languages.isNotEmpty()) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

                InfoNote(text = stringResource(R.string.poa_languages_note, languages.joinToString(", ")))
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            PrimaryButton(
                text = stringResource(R.string.poa_select_continue),
                onClick = { if (canContinue) coordinator.continueFromSelection() },
                enabled = canContinue
            )

            PoweredByView()
        }
    }

    // The new country is stored first, and the type is then read from the coordinator's flow value
    // rather than the composed state, which inside this callback can still hold the last
    // composition's value. For example, if the session names no types for the new country, all
    // types are allowed and the current choice stays.
    if (showCountryPicker) {
        CountrySelectionModal(
            countries = countries,
            selectedCountry = selectedCountry,
            preselectedCountry = selectedCountry,
            onCountrySelected = { country ->
                coordinator.selectCountry(country.code)
                // A type the new country does not accept is cleared
                val type = coordinator.selectedDocumentType.value
                if (type != null && type !in allowedDocumentTypes(documentsAllowed, country)) {
                    coordinator.selectDocumentType(null)
                }
            },
            onDismiss = { showCountryPicker = false }
        )
    }
}

/**
 * The proof-of-address types the session accepts for [country] (keyed by its alpha-3 code, or else
 * its alpha-2 code); all types when the session gives none for it.
 */
private fun allowedDocumentTypes(documentsAllowed: PoaDocumentsAllowed?, country: Country): List<PoaDocumentType> =
    documentsAllowed
        ?.let { allowed -> allowed.documentTypes(country.code).ifEmpty { allowed.documentTypes(country.alpha2Code) } }
        ?.takeIf { it.isNotEmpty() }
        ?: PoaDocumentType.entries

/**
 * The names of the accepted languages (those flagged true), in the SDK's language, in the
 * session's order.
 */
private fun languageNames(languagesAllowed: Map<String, Boolean>?): List<String> {
    // Names are given in the SDK's base language, so the same language list reads differently
    // depending on that language.
    val display = Locale.forLanguageTag(DiditSdk.getBaseLanguageCode())
    // Only languages flagged true are kept, and the name falls back to the raw code when the
    // platform returns an empty one. The first letter is title-cased because some locales give
    // language names in lower case. Example: {en: true, fr: false} with base language es gives
    // [Inglés].
    return languagesAllowed.orEmpty()
        .filterValues { it }
        .keys
        .map { code ->
            Locale.forLanguageTag(code).getDisplayLanguage(display)
                .ifEmpty { code }
                .replaceFirstChar { it.titlecase(display) }
        }
}
