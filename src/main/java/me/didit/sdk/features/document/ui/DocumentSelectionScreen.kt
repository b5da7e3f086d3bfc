/*
 * Renders the document selection step from the coordinator's country and document-type flows, the
 * session step data held by DiditSdk, and a country picker whose visibility is local state.
 * Choices go back to the coordinator through selectCountry and selectDocumentType. The offered
 * countries and document types are recomputed when those flows or the allowed documents change.
 * Continuing is handed to continueFromSelection only when a country and a type allowed for it are
 * both set. The private allowedDocumentTypes helper builds the list of type rows and also decides
 * whether the current type is cleared after a new country is picked.
 */
package me.didit.sdk.features.document.ui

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
import me.didit.sdk.features.document.DocumentCoordinator
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.features.document.components.CountryField
import me.didit.sdk.features.document.components.SelectableOptionRow
import me.didit.sdk.features.document.components.countriesWithCodes
import me.didit.sdk.models.Country
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.session.DocumentsAllowed
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * First screen of the document step: the user picks the issuing country (from the session's
 * allowed countries, or any country when the session names none), then one of the document types
 * allowed there, and continues to the capture or upload of the front.
 *
 * [currentFeatureIndex] is 0-based; the header shows it as step `currentFeatureIndex + 1`.
 */
@Composable
fun DocumentSelectionScreen(
    coordinator: DocumentCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)?,
    modifier: Modifier = Modifier
) {
    // Both selections are read from the coordinator's state flows as Compose state, so any update
    // the coordinator makes to the country or the type recomposes this screen.
    val selectedCountryCode by coordinator.selectedCountryCode.collectAsState()
    val selectedDocumentType by coordinator.selectedDocumentType.collectAsState()

    // Read only on first composition: while this screen stays composed, later changes to
    // DiditSdk.sessionStepData are not picked up here.
    val stepData = remember { DiditSdk.sessionStepData }
    val documentsAllowed = stepData?.documentsAllowed
    // Recomputed only when the allowed-documents object changes; with no session data, or no
    // country codes in it, countriesWithCodes receives null.
    val countries = remember(documentsAllowed) { countriesWithCodes(documentsAllowed?.countryCodes) }
    // Rebuilt only when the stored code changes; it stays null while no code is stored, and the
    // document-type rows stay hidden.
    val selectedCountry = remember(selectedCountryCode) { selectedCountryCode?.let { Country.from(it) } }
    // Empty until a country is picked. For example, a session that allows only passports for the
    // chosen country gives a one-row list, and one that lists nothing for it gives every
    // DocumentType.
    val documentTypes = remember(documentsAllowed, selectedCountry) {
        selectedCountry?.let { allowedDocumentTypes(documentsAllowed, it) }.orEmpty()
    }
    // The country the session expects, pinned on top of the picker when nothing is chosen yet
    val suggestedCountry = remember(stepData, countries) {
        (stepData?.countryExpected ?: stepData?.country)
            ?.let { Country.from(it) }
            ?.takeIf { suggested -> countries.any { it.code == suggested.code } }
    }

    // The picker's visibility is held only here and not by the coordinator, so it starts closed
    // again whenever the screen re-enters composition.
    var showCountryPicker by remember { mutableStateOf(false) }

    // The membership check keeps the button disabled when the stored type is not in the current
    // documentTypes list, so a type the chosen country does not allow is never sent on.
    val canContinue = selectedCountry != null &&
        selectedDocumentType != null &&
        selectedDocumentType in documentTypes

    ScreenContainer(modifier = modifier) {
        FeatureStepsHeader(
            currentStep = currentFeatureIndex + 1,
            totalSteps = totalFeatures,
            onClose = onClose
        )

        // weight(1f) gives this scrolling column the height left over after the header and the
        // bottom button column, so those two stay in place while the content scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(DiditDimensions.spacingLG)
        ) {
            Text(
                text = stringResource(R.string.document_select_title),
                style = DiditTypography.title,
                color = ThemeManager.primary
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            Text(
                text = stringResource(R.string.document_select_subtitle),
                style = DiditTypography.body,
                color = ThemeManager.secondary
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // The field only opens the picker. The choice itself arrives through the modal's
            // onCountrySelected callback below.
            CountryField(
                country = selectedCountry,
                onClick = { showCountryPicker = true }
            )

            // The document types are offered once a country is chosen
            if (selectedCountry != null) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

                Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
                    // A row is highlighted by equality with the coordinator's stored type, so if
                    // the stored type is not in this list, no row is highlighted.
                    documentTypes.forEach { type ->
                        SelectableOptionRow(
                            label = stringResource(type.stringResId),
                            isSelected = type == selectedDocumentType,
                            onClick = { coordinator.selectDocumentType(type) }
                        )
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // canContinue is checked both in enabled and inside onClick, so continueFromSelection
            // is only reached with a country and an allowed type set.
            PrimaryButton(
                text = stringResource(R.string.document_select_continue),
                onClick = { if (canContinue) coordinator.continueFromSelection() },
                enabled = canContinue
            )

            PoweredByView()
        }
    }

    // The modal is composed outside ScreenContainer and only while showCountryPicker is true. In
    // this screen, the flag is cleared only through onDismiss.
    if (showCountryPicker) {
        // The preselection prefers the current choice and then the session's suggested country.
        // The suggestion is null unless it appears in the offered countries.
        CountrySelectionModal(
            countries = countries,
            selectedCountry = selectedCountry,
            preselectedCountry = selectedCountry ?: suggestedCountry,
            onCountrySelected = { country ->
                coordinator.selectCountry(country.code)
                // A type the new country does not allow is cleared
                val type = coordinator.selectedDocumentType.value
                if (type != null && type !in allowedDocumentTypes(documentsAllowed, country)) {
                    // The type is read straight from the flow after selectCountry, not from the
                    // composed value. For example, moving from a country that allows an ID card to
                    // one that allows only passports clears the ID card, while a type the new
                    // country also allows is kept.
                    coordinator.selectDocumentType(null)
                }
            },
            onDismiss = { showCountryPicker = false }
        )
    }
}

/**
 * The document types the session allows for [country] (keyed by its alpha-3 code, or else its
 * alpha-2 code); all types when the session gives none for it.
 */
private fun allowedDocumentTypes(documentsAllowed: DocumentsAllowed?, country: Country): List<DocumentType> =
    documentsAllowed
        ?.let { allowed -> allowed.documentTypes(country.code).ifEmpty { allowed.documentTypes(country.alpha2Code) } }
        ?.takeIf { it.isNotEmpty() }
        ?: DocumentType.entries
