/*
 * Renders a manual company-entry form for KYB, checks the input locally, and passes the built
 * company data to the coordinator for submission. Loading, error and preselected-country values
 * come from the coordinator's flows. The form values, per-field errors and field scroll offsets
 * are held in state remembered by this screen. On submit, validation runs first. If it fails, the
 * error map is filled and the view scrolls to the first bad field; if it passes, the text is
 * trimmed, blank values become null, and submission is launched in the screen's coroutine scope.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.launch
import me.didit.sdk.R
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.components.CompanyFormFields
import me.didit.sdk.features.kyb.components.CompanyFormState
import me.didit.sdk.features.kyb.components.firstErrorField
import me.didit.sdk.features.kyb.components.validateCompanyData
import me.didit.sdk.models.kyb.KybCompanyData
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The step numbers and onClose are only passed through to the header. A null onClose is passed to
 * the header unchanged.
 */
@Composable
internal fun ManualEntryScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
) {
    // This scope belongs to the composition, so any pending scroll animation or launched
    // submission is cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // isLoading sets both the button label and whether the button is enabled.
    val isLoading by coordinator.isLoading.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    val searchCountry by coordinator.searchCountry.collectAsState()
    // The accepted countries are read once, on first composition, and the same list is kept across
    // recompositions.
    val acceptedCountries = remember { coordinator.acceptedCountries }
    // These strings are resolved here because stringResource is composable and cannot be called
    // inside the onClick lambda.
    val requiredTemplate = stringResource(R.string.kyb_validation_required)
    val invalidEmailMessage = stringResource(R.string.kyb_validation_invalid_email)
    val submitFailedTemplate = stringResource(R.string.kyb_submission_failed)

    // The form is seeded only once, using the search country at first composition, and a null
    // country becomes an empty code. Later changes to searchCountry do not reset what the user
    // typed.
    var formState by remember {
        mutableStateOf(CompanyFormState(countryCode = searchCountry.orEmpty()))
    }
    // The map is keyed by the field identifiers that validateCompanyData returns. Because it is a
    // snapshot map, adding or removing an error recomposes the fields that show it.
    val fieldErrors = remember { mutableStateMapOf<String, String>() }
    // This map is plain and not observable. CompanyFormFields records each field's vertical offset
    // here, and the offsets are only read on submit, so writing them never causes a recomposition.
    val fieldPositions = remember { mutableMapOf<String, Int>() }

    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            // Tapping outside the fields dismisses focus and the keyboard
            .pointerInput(Unit) {
                // A tap anywhere on the container that the fields do not consume clears focus.
                detectTapGestures {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                }
            }
            .padding(horizontal = DiditDimensions.spacingXL),
    ) {
        // The header's back action returns to the coordinator's results step rather than popping a
        // navigation stack.
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onBack = { coordinator.goBackToResults() },
            onClose = onClose,
        )
        val scrollState = rememberScrollState()

        // weight(1f) gives the scrolling column all the remaining height, so the button and footer
        // below it stay pinned at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(scrollState),
        ) {
            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))
            Text(
                text = stringResource(R.string.kyb_manual_title),
                color = ThemeManager.primary,
                style = DiditTypography.title,
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = stringResource(R.string.kyb_manual_description),
                color = ThemeManager.secondary,
                style = DiditTypography.body,
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            CompanyFormFields(
                state = formState,
                onStateChange = { formState = it },
                fieldErrors = fieldErrors,
                onClearFieldError = { fieldErrors.remove(it) },
                readOnly = false,
                acceptedCountryCodes = acceptedCountries,
                fieldPositions = fieldPositions,
            )

            // The coordinator's error text is inserted into the submission-failed template. It
            // disappears when clearError runs at the start of the next submit tap.
            errorMessage?.let { message ->
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                Text(
                    text = String.format(submitFailedTemplate, message),
                    color = Color(0xFFE53E3E),
                    style = DiditTypography.smallCaption,
                )
            }

            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
        }

        ButtonSeparator()
        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
        // The button is disabled while loading, so a second tap cannot start a duplicate
        // submission.
        PrimaryButton(
            text = if (isLoading) {
                stringResource(R.string.kyb_manual_submitting)
            } else {
                stringResource(R.string.kyb_manual_button)
            },
            onClick = {
                focusManager.clearFocus()
                keyboardController?.hide()
                coordinator.clearError()
                val errors = validateCompanyData(
                    formState,
                    { field -> String.format(requiredTemplate, field) },
                    invalidEmailMessage,
                )
                if (errors.isNotEmpty()) {
                    // The map is cleared before putAll so that fields corrected since the last
                    // attempt lose their old messages.
                    fieldErrors.clear()
                    fieldErrors.putAll(errors)
                    // Scroll to the first invalid field, leaving a little space above it
                    val target = firstErrorField(errors)?.let { fieldPositions[it] } ?: 0
                    // A field at offset 300 scrolls to 260, and one at offset 20 scrolls to 0. If
                    // the first error field has no recorded offset, or there is no first error
                    // field, the target is 0, which is the top.
                    scope.launch { scrollState.animateScrollTo(maxOf(0, target - 40)) }
                    return@PrimaryButton
                }
                fieldErrors.clear()
                val phone = if (formState.phoneNationalNumber.isNotBlank()) {
                    "+${formState.phoneCountryCallingCode}${
                        formState.phoneNationalNumber.replace(Regex("[^0-9]"), "")
                    }"
                } else {
                    // A phone number is sent only when the national number is not blank. The
                    // calling code is prefixed and all non-digits are removed, so calling code 44
                    // with "(020) 7946" gives "+440207946". Below, optional text fields are
                    // trimmed and sent as null when empty. The company name is trimmed but kept
                    // even if it is empty. A capital amount that does not parse as a number, such
                    // as "1,000", becomes null.
                    null
                }
                val data = KybCompanyData(
                    companyName = formState.companyName.trim(),
                    registrationNumber = formState.registrationNumber.trim().ifEmpty { null },
                    countryCode = formState.countryCode,
                    region = formState.region.trim().ifEmpty { null },
                    incorporationDate = formState.incorporationDate.ifBlank { null },
                    taxNumber = formState.taxNumber.trim().ifEmpty { null },
                    legalAddress = formState.legalAddress.trim().ifEmpty { null },
                    companyType = formState.companyType.trim().ifEmpty { null },
                    alternativeNames = formState.alternativeNames.trim().ifEmpty { null },
                    natureOfBusiness = formState.natureOfBusiness.trim().ifEmpty { null },
                    registeredCapitalAmount = formState.registeredCapitalAmount.trim().toDoubleOrNull(),
                    registeredCapitalCurrency = formState.registeredCapitalCurrency.ifBlank { null },
                    website = formState.website.trim().ifEmpty { null },
                    email = formState.email.trim().ifEmpty { null },
                    phone = phone,
                    legalEntityIdentifier = formState.legalEntityIdentifier.trim().ifEmpty { null },
                    locationOfRegistration = formState.locationOfRegistration.trim().ifEmpty { null },
                    controlScheme = formState.controlScheme.trim().ifEmpty { null },
                )
                scope.launch { coordinator.submitCompany(data) }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading,
        )
        // The footer sits outside the scroll area, so it stays visible below the button whatever
        // the form's length.
        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))
        PoweredByView(Modifier.fillMaxWidth())
        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
    }
}
