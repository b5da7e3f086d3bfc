/*
 * Shows a company's registration details in a read-only form and submits them through the
 * coordinator once the user confirms. The prefill takes each field from the coordinator's live KYB
 * check first and falls back to the session step summary. That prefill seeds a local form state.
 * On confirm, the state is validated: failures fill an error map and scroll to the first bad
 * field, while a clean form is turned into a KybCompanyData with blanks as nulls. Private helpers
 * cut incorporation dates to a yyyy-MM-dd prefix and split a stored phone into calling code,
 * country and digits.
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
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.components.CompanyFormFields
import me.didit.sdk.features.kyb.components.CompanyFormState
import me.didit.sdk.features.kyb.components.firstErrorField
import me.didit.sdk.features.kyb.components.validateCompanyData
import me.didit.sdk.models.kyb.KybCheckResponse
import me.didit.sdk.models.kyb.KybCompanyData
import me.didit.sdk.models.kyb.KybCompanySummaryRaw
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Collects the coordinator's check, loading and error flows, so a new emission recomposes the
 * screen. The confirm button is disabled while loading, which keeps a second submission from
 * starting until the first finishes.
 */
@Composable
fun CompanyConfirmationScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val kybCheck by coordinator.kybCheck.collectAsState()
    val isLoading by coordinator.isLoading.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    // Read once per composition lifetime because remember has no keys, so later changes to the
    // coordinator's step data or accepted countries are not picked up here.
    val stepData = remember { coordinator.sessionStepData }
    val acceptedCountryCodes = remember { coordinator.acceptedCountries }
    // Resolved during composition because stringResource cannot be called inside the onClick
    // lambda that uses these templates.
    val requiredFieldTemplate = stringResource(R.string.kyb_validation_required)
    val invalidEmailMessage = stringResource(R.string.kyb_validation_invalid_email)
    val submissionFailedTemplate = stringResource(R.string.kyb_submission_failed)
    // Recomputed whenever the live check or step data changes. A non-null live value wins, so an
    // empty string from the check still hides the summary. Alternative names, LEI and location of
    // registration come only from the live check. Without a parsable phone, the prefill defaults
    // to calling code 1 and US with an empty national number.
    val initialFormState = remember(kybCheck, stepData) {
        val liveCheck = kybCheck
        val summary = stepData?.kybCompany
        val rawPhone = liveCheck?.phone ?: summary?.phone
        val rawCountryCode = liveCheck?.countryCode ?: summary?.countryCode
        val phonePrefill = parsePhonePrefill(rawPhone, rawCountryCode)
        CompanyFormState(
            companyName = liveCheck?.companyName ?: summary?.companyName.orEmpty(),
            alternativeNames = liveCheck?.alternativeNames.orEmpty(),
            registrationNumber = liveCheck?.registrationNumber ?: summary?.registrationNumber.orEmpty(),
            taxNumber = liveCheck?.taxNumber ?: summary?.taxNumber.orEmpty(),
            countryCode = liveCheck?.countryCode ?: summary?.countryCode.orEmpty(),
            region = liveCheck?.region ?: summary?.region.orEmpty(),
            companyType = liveCheck?.companyType ?: summary?.companyType.orEmpty(),
            incorporationDate = resolveIncorporationDate(liveCheck, summary),
            legalEntityIdentifier = liveCheck?.legalEntityIdentifier.orEmpty(),
            locationOfRegistration = liveCheck?.locationOfRegistration.orEmpty(),
            legalAddress = liveCheck?.registeredAddress ?: summary?.registeredAddress.orEmpty(),
            natureOfBusiness = liveCheck?.natureOfBusiness ?: summary?.natureOfBusiness.orEmpty(),
            website = liveCheck?.website ?: summary?.website.orEmpty(),
            email = liveCheck?.email ?: summary?.email.orEmpty(),
            phoneCountryCallingCode = phonePrefill?.callingCode ?: "1",
            phoneCountryAlpha2Code = phonePrefill?.alpha2Code ?: "US",
            phoneNationalNumber = phonePrefill?.nationalNumber ?: "",
        )
    }
    // The editable copy is initialised from the prefill at first composition. From then on, only
    // onStateChange replaces it.
    var formState by remember { mutableStateOf(initialFormState) }
    // A snapshot state map keyed by field name, so adding or removing entries recomposes the form
    // fields that show the messages.
    val fieldErrors = remember { mutableStateMapOf<String, String>() }
    // A plain map rather than state, so writes to it never trigger recomposition. It is read only
    // when validation fails, to find the scroll offset of a field.
    val fieldPositions = remember { mutableMapOf<String, Int>() }

    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // A tap anywhere outside an input drops focus and hides the keyboard.
                detectTapGestures {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                }
            }
            .padding(horizontal = DiditDimensions.spacingXL),
    ) {
        FeatureStepsHeader(currentStep = currentStep, totalSteps = totalSteps, onClose = onClose)

        val scrollState = rememberScrollState()
        // weight(1f) gives the scrolling content all the height left over, which keeps the button
        // block pinned at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(scrollState),
        ) {
            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))
            Text(
                text = stringResource(R.string.kyb_confirmation_title),
                color = ThemeManager.primary,
                style = DiditTypography.title,
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = stringResource(R.string.kyb_confirmation_description),
                color = ThemeManager.secondary,
                style = DiditTypography.body,
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // The fields are shown read-only, yet edits still flow through onStateChange, and each
            // field's error is cleared through onClearFieldError.
            CompanyFormFields(
                state = formState,
                onStateChange = { formState = it },
                fieldErrors = fieldErrors,
                onClearFieldError = { fieldErrors.remove(it) },
                readOnly = true,
                acceptedCountryCodes = acceptedCountryCodes,
                fieldPositions = fieldPositions,
            )

            // The coordinator's error text is slotted into the localized "submission failed"
            // template. It is cleared at the start of every confirm attempt.
            if (errorMessage != null) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                Text(
                    text = String.format(submissionFailedTemplate, errorMessage),
                    color = Color(0xFFE53E3E),
                    style = DiditTypography.smallCaption,
                )
            }

            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
        }

        ButtonSeparator()
        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
        // The order matters. The coordinator error is cleared before validation, so a stale
        // failure message never sits beside fresh field errors, and nothing is submitted unless
        // validation returns an empty map.
        PrimaryButton(
            text = if (isLoading) stringResource(R.string.kyb_confirmation_confirming) else stringResource(R.string.kyb_confirmation_button),
            onClick = {
                focusManager.clearFocus()
                keyboardController?.hide()
                coordinator.clearError()
                val errors = validateCompanyData(
                    state = formState,
                    requiredFieldMessage = { field -> requiredFieldTemplate.format(field) },
                    invalidEmailMessage = invalidEmailMessage,
                )
                if (errors.isNotEmpty()) {
                    // The map is cleared before the new errors are added, so errors for fields
                    // fixed since the last attempt disappear.
                    fieldErrors.clear()
                    fieldErrors.putAll(errors)
                    val firstField = firstErrorField(errors)
                    // If there is no recorded position for the first invalid field, the target is
                    // 0. For example, a field at 300 scrolls to 260, and one at 20 is clamped to
                    // 0.
                    val scrollTarget = firstField?.let { fieldPositions[it] } ?: 0
                    // Scroll to the first invalid field, leaving a small margin above it
                    scope.launch {
                        scrollState.animateScrollTo((scrollTarget - 40).coerceAtLeast(0))
                    }
                    // Returns from the click lambda only, so the KybCompanyData below is never
                    // built for an invalid form.
                    return@PrimaryButton
                }
                fieldErrors.clear()
                val submittedPhone = formState.takeUnless { it.phoneNationalNumber.isBlank() }?.run {
                    "+$phoneCountryCallingCode${phoneNationalNumber.replace(Regex("[^0-9]"), "")}"
                }
                val data = KybCompanyData(
                    companyName = formState.companyName.trim(),
                    registrationNumber = formState.registrationNumber.trim().ifBlank { null },
                    countryCode = formState.countryCode,
                    region = formState.region.trim().ifBlank { null },
                    incorporationDate = formState.incorporationDate.ifBlank { null },
                    taxNumber = formState.taxNumber.trim().ifBlank { null },
                    legalAddress = formState.legalAddress.trim().ifBlank { null },
                    companyType = formState.companyType.trim().ifBlank { null },
                    alternativeNames = formState.alternativeNames.trim().ifBlank { null },
                    natureOfBusiness = formState.natureOfBusiness.trim().ifBlank { null },
                    registeredCapitalAmount = formState.registeredCapitalAmount.trim().toDoubleOrNull(),
                    registeredCapitalCurrency = formState.registeredCapitalCurrency.ifBlank { null },
                    website = formState.website.trim().ifBlank { null },
                    email = formState.email.trim().ifBlank { null },
                    phone = submittedPhone,
                    legalEntityIdentifier = formState.legalEntityIdentifier.trim().ifBlank { null },
                    locationOfRegistration = formState.locationOfRegistration.trim().ifBlank { null },
                    controlScheme = formState.controlScheme.trim().ifBlank { null },
                )
                scope.launch {
                    // Runs on the composition-bound scope, so the call is cancelled if the screen
                    // leaves composition before it finishes.
                    coordinator.submitCompany(data)
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth(),
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))
        PoweredByView(modifier = Modifier.fillMaxWidth())
        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
    }
}

/**
 * Keeps only a leading yyyy-MM-dd. For example, "2019-03-05T00:00:00Z" gives "2019-03-05", while
 * "05/03/2019" gives "". Only the digit shape is checked, so "2019-13-45" passes.
 */
private fun normalizeIncorporationDate(value: String?): String {
    val trimmed = value?.trim().orEmpty()
    if (trimmed.isBlank()) return ""
    return Regex("^(\\d{4}-\\d{2}-\\d{2})").find(trimmed)?.groupValues?.get(1).orEmpty()
}

/**
 * Tries the check's own date first, then its registry data, then the session summary. The first
 * one that normalises to a non-blank value wins, and if none does the result is "".
 */
private fun resolveIncorporationDate(response: KybCheckResponse?, summary: KybCompanySummaryRaw?): String {
    val directDate = normalizeIncorporationDate(response?.incorporationDate)
    if (directDate.isNotBlank()) return directDate
    val registryDate = normalizeIncorporationDate(response?.registryData?.incorporationDate)
    if (registryDate.isNotBlank()) return registryDate
    return normalizeIncorporationDate(summary?.incorporationDate)
}

/**
 * The value must be "+", one to four digits, whitespace, then the rest. For example, "+44 20 7946
 * 0958" gives calling code "44" and number "2079460958". Without the space, or with fewer than
 * four digits left, it returns null and the caller uses its defaults.
 */
private fun parsePhonePrefill(value: String?, countryCode: String?): PhonePrefill? {
    val trimmed = value?.trim().orEmpty()
    val match = Regex("^\\+(\\d{1,4})\\s+(.+)$").find(trimmed) ?: return null
    val callingCode = match.groupValues[1]
    val nationalNumber = match.groupValues[2].replace(Regex("[^0-9]"), "")
    if (nationalNumber.length < 4) return null
    return PhonePrefill(
        callingCode = callingCode,
        alpha2Code = resolvePhoneCountryAlpha2Code(callingCode, countryCode),
        nationalNumber = nationalNumber,
    )
}

private fun resolvePhoneCountryAlpha2Code(
    callingCode: String,
    countryCode: String?,
): String {
    // The company's country is used only when it is two letters and maps to the same calling code.
    // This keeps the right country among several that share one calling code.
    val normalizedCountryCode = countryCode?.trim()?.uppercase()
    if (normalizedCountryCode != null &&
        normalizedCountryCode.length == 2 &&
        CountryUtils.alpha2ToCallingCode(normalizedCountryCode) == callingCode
    ) {
        return normalizedCountryCode
    }
    // Falls back to a reverse lookup from the calling code, and to "US" when that lookup finds
    // nothing.
    return CountryUtils.callingCodeToAlpha2(callingCode) ?: "US"
}
