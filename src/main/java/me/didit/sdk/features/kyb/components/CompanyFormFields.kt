package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.roundToInt
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.models.Country
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/** Fields that must be filled, keyed by their [CompanyFormState] property names, in form order. */
private val REQUIRED_FIELDS = listOf("companyName", "registrationNumber", "countryCode")

/** Every field key in the order the form shows them, which decides the first error. */
private val FIELD_ORDER = listOf(
    "companyName", "alternativeNames", "registrationNumber", "taxNumber", "countryCode", "region",
    "companyType", "incorporationDate", "legalEntityIdentifier", "locationOfRegistration",
    "legalAddress", "natureOfBusiness", "registeredCapitalAmount", "registeredCapitalCurrency",
    "website", "email", "phone", "controlScheme",
)

private val EMAIL_REGEX = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

/**
 * The company data form shared by the confirmation and manual-entry screens. Every field of
 * [state] is shown, in [FIELD_ORDER], with its error from [fieldErrors]; editing a field reports
 * the new state and clears that field's error through [onClearFieldError]. Each field's offset
 * inside the caller's scrolling column is stored in [fieldPositions] under its key, so the caller
 * can scroll to an invalid field. When [readOnly] (the company came from the registry), the
 * identifying fields (name, registration number, country) that start filled cannot be changed.
 * The country is chosen among [acceptedCountryCodes] (alpha-2 or alpha-3), or any country when
 * the list is empty, and stored as alpha-2.
 */
@Composable
fun CompanyFormFields(
    state: CompanyFormState,
    onStateChange: (CompanyFormState) -> Unit,
    fieldErrors: Map<String, String>,
    onClearFieldError: (String) -> Unit,
    readOnly: Boolean,
    acceptedCountryCodes: List<String>,
    fieldPositions: MutableMap<String, Int>,
) {
    // Locked once, from the values the form started with, so a registry value that is missing can
    // still be filled in.
    val locked = remember {
        // remember has no keys, so later changes to readOnly or to the state leave this set as
        // first computed.
        if (!readOnly) emptySet() else setOfNotNull(
            "companyName".takeIf { state.companyName.isNotBlank() },
            "registrationNumber".takeIf { state.registrationNumber.isNotBlank() },
            "countryCode".takeIf { state.countryCode.isNotBlank() },
        )
    }
    val countries = remember(acceptedCountryCodes) {
        // Codes that Country.from does not know are dropped. If none are known, the picker offers
        // every country rather than none.
        val codes = acceptedCountryCodes.mapNotNull { Country.from(it)?.code }.toSet()
        if (codes.isEmpty()) Country.all else Country.all.filter { it.code in codes }
    }
    var showCountryPicker by remember { mutableStateOf(false) }

    /** One text field; [update] copies the new text into the state. */
    @Composable
    fun TextRow(
        key: String,
        label: String,
        value: String,
        update: CompanyFormState.(String) -> CompanyFormState,
        placeholder: String = "",
        keyboardType: KeyboardType = KeyboardType.Text,
    ) {
        // The asterisk and the "required" rule both come from REQUIRED_FIELDS. A key added there
        // must also be added to validateCompanyData's value map.
        FieldBlock(key, label, key in REQUIRED_FIELDS, fieldErrors[key], fieldPositions) {
            // The error is cleared only when one exists, so typing does not call back on every
            // keystroke.
            FormTextField(
                value = value,
                onValueChange = {
                    onStateChange(state.update(it))
                    if (key in fieldErrors) onClearFieldError(key)
                },
                placeholder = placeholder,
                enabled = key !in locked,
                keyboardType = keyboardType,
            )
        }
    }

    // The fields go straight into the caller's column, so their offsets are offsets in it.
    TextRow("companyName", stringResource(R.string.kyb_field_company_name), state.companyName, { copy(companyName = it) },
        stringResource(R.string.kyb_field_company_name_placeholder))
    TextRow("alternativeNames", stringResource(R.string.kyb_field_alternative_names), state.alternativeNames, { copy(alternativeNames = it) })
    TextRow("registrationNumber", stringResource(R.string.kyb_field_registration_number), state.registrationNumber,
        { copy(registrationNumber = it) }, stringResource(R.string.kyb_field_registration_number_placeholder))
    TextRow("taxNumber", stringResource(R.string.kyb_field_tax_number), state.taxNumber, { copy(taxNumber = it) })
    FieldBlock("countryCode", stringResource(R.string.kyb_field_country), true, fieldErrors["countryCode"], fieldPositions) {
        CountryField(
            country = Country.from(state.countryCode),
            enabled = "countryCode" !in locked,
            onClick = { showCountryPicker = true },
        )
    }
    TextRow("region", stringResource(R.string.kyb_field_region), state.region, { copy(region = it) })
    TextRow("companyType", stringResource(R.string.kyb_field_company_type), state.companyType, { copy(companyType = it) })
    TextRow("incorporationDate", stringResource(R.string.kyb_field_incorporation_date), state.incorporationDate,
        { copy(incorporationDate = it) }, stringResource(R.string.kyb_field_date_placeholder))
    TextRow("legalEntityIdentifier", stringResource(R.string.kyb_field_lei), state.legalEntityIdentifier, { copy(legalEntityIdentifier = it) })
    TextRow("locationOfRegistration", stringResource(R.string.kyb_field_location_of_registration), state.locationOfRegistration,
        { copy(locationOfRegistration = it) })
    TextRow("legalAddress", stringResource(R.string.kyb_field_legal_address), state.legalAddress, { copy(legalAddress = it) })
    TextRow("natureOfBusiness", stringResource(R.string.kyb_field_nature_of_business), state.natureOfBusiness, { copy(natureOfBusiness = it) })
    // The decimal keyboard is only a hint; the text is stored as typed.
    TextRow("registeredCapitalAmount", stringResource(R.string.kyb_field_capital_amount), state.registeredCapitalAmount,
        { copy(registeredCapitalAmount = it) }, keyboardType = KeyboardType.Decimal)
    // Upper-cased as typed with Locale.ROOT, so "eur" is stored as "EUR" whatever the device
    // language.
    TextRow("registeredCapitalCurrency", stringResource(R.string.kyb_field_capital_currency), state.registeredCapitalCurrency,
        { copy(registeredCapitalCurrency = it.uppercase(Locale.ROOT)) })
    TextRow("website", stringResource(R.string.kyb_field_website), state.website, { copy(website = it) }, keyboardType = KeyboardType.Uri)
    TextRow("email", stringResource(R.string.kyb_field_email), state.email, { copy(email = it) },
        stringResource(R.string.kyb_field_email_placeholder), KeyboardType.Email)
    FieldBlock("phone", stringResource(R.string.kyb_field_phone), false, fieldErrors["phone"], fieldPositions) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
            // RemoteFlagView gets the alpha-2 code in lower case, the same as the country field.
            RemoteFlagView(state.phoneCountryAlpha2Code.lowercase(Locale.ROOT), 24.dp)
            Box(Modifier.width(96.dp)) {
                // The "+" is display only. Typing "+1 44a" keeps the digits "144", and anything
                // past four digits is dropped.
                FormTextField(
                    value = "+${state.phoneCountryCallingCode}",
                    onValueChange = { text ->
                        val code = text.filter { it.isDigit() }.take(4)
                        // The flag follows the calling code when the code names a country.
                        val alpha2 = CountryUtils.callingCodeToAlpha2(code) ?: state.phoneCountryAlpha2Code
                        onStateChange(state.copy(phoneCountryCallingCode = code, phoneCountryAlpha2Code = alpha2))
                    },
                    keyboardType = KeyboardType.Phone,
                )
            }
            Box(Modifier.weight(1f)) {
                FormTextField(
                    value = state.phoneNationalNumber,
                    onValueChange = {
                        onStateChange(state.copy(phoneNationalNumber = it))
                        if ("phone" in fieldErrors) onClearFieldError("phone")
                    },
                    keyboardType = KeyboardType.Phone,
                )
            }
        }
    }
    TextRow("controlScheme", stringResource(R.string.kyb_field_control_scheme), state.controlScheme, { copy(controlScheme = it) })

    // Both the selected and the preselected country are the current one. Both are null while the
    // code is empty or unknown.
    if (showCountryPicker) {
        val selected = Country.from(state.countryCode)
        CountrySelectionModal(
            countries = countries,
            selectedCountry = selected,
            preselectedCountry = selected,
            onCountrySelected = { country ->
                onStateChange(state.copy(countryCode = country.alpha2Code))
                if ("countryCode" in fieldErrors) onClearFieldError("countryCode")
                showCountryPicker = false
            },
            onDismiss = { showCountryPicker = false },
        )
    }
}

/**
 * Checks [state]: the required fields (name, registration number, country) must not be blank, and
 * an email, when given, must look like one. Answers the error of each invalid field by its key;
 * an empty map means the data can be submitted. [requiredFieldMessage] gets the field's name.
 */
fun validateCompanyData(
    state: CompanyFormState,
    requiredFieldMessage: (String) -> String,
    invalidEmailMessage: String,
): Map<String, String> {
    // A LinkedHashMap keeps the errors in check order: required fields in REQUIRED_FIELDS order,
    // then email.
    val errors = LinkedHashMap<String, String>()
    val values = mapOf(
        "companyName" to state.companyName,
        "registrationNumber" to state.registrationNumber,
        "countryCode" to state.countryCode,
    )
    for (key in REQUIRED_FIELDS) {
        // getValue throws for a key missing from values, so every REQUIRED_FIELDS key must be
        // listed above. The message gets the key as words: "countryCode" gives "Country code".
        if (values.getValue(key).isBlank()) errors[key] = requiredFieldMessage(fieldName(key))
    }
    // Only the checked copy is trimmed; the stored email keeps its spaces. An empty or all-space
    // email is allowed because the field is optional.
    val email = state.email.trim()
    if (email.isNotEmpty() && !EMAIL_REGEX.matches(email)) errors["email"] = invalidEmailMessage
    return errors
}

/** The key of the invalid field that comes first in the form, or null when [errors] is empty. */
fun firstErrorField(errors: Map<String, String>): String? =
    FIELD_ORDER.firstOrNull { it in errors } ?: errors.keys.firstOrNull()

/** A field key as words: "registrationNumber" gives "Registration number". */
private fun fieldName(key: String): String =
    key.replace(Regex("([A-Z])"), " $1").lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) }

/**
 * A field's label (with an asterisk when required), its input and its error, with the form's
 * spacing below; records its offset in the parent column.
 */
@Composable
private fun FieldBlock(
    key: String,
    label: String,
    required: Boolean,
    error: String?,
    fieldPositions: MutableMap<String, Int>,
    input: @Composable () -> Unit,
) {
    // Recorded before the padding, so the offset is the top of the label. It is refreshed on every
    // layout and rounded to whole pixels.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { fieldPositions[key] = it.positionInParent().y.roundToInt() }
            .padding(bottom = DiditDimensions.spacingLG),
    ) {
        // Upper-cased with Locale.ROOT, so labels look the same in every device language.
        Text(
            text = if (required) "${label.uppercase(Locale.ROOT)} *" else label.uppercase(Locale.ROOT),
            modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
            color = ThemeManager.surface1,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp,
        )
        input()
        // The error line exists only while there is an error, so the block grows and shrinks with
        // it.
        error?.let {
            Text(
                text = it,
                modifier = Modifier.padding(start = 8.dp, top = 4.dp),
                color = DiditColors.error,
                fontSize = 12.sp,
            )
        }
    }
}

@Composable
private fun FormTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    enabled: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // A locked field keeps its text readable but is drawn in the muted text color on the surface
    // background.
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        textStyle = DiditTypography.body.copy(color = if (enabled) ThemeManager.pillText else ThemeManager.surface1),
        cursorBrush = SolidColor(ThemeManager.primary),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        decorationBox = { inner ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(2.dp, ThemeManager.surface2, shape)
                    .clip(shape)
                    .background(if (enabled) ThemeManager.background else ThemeManager.surface2)
                    .padding(16.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder is drawn under the inner field in the same box, so the cursor
                // appears over it. It goes as soon as any text is typed.
                if (value.isEmpty()) {
                    Text(text = placeholder, color = DiditColors.gray400, style = DiditTypography.body)
                }
                inner()
            }
        },
    )
}

/** The field that opens the country picker: the country's flag and name, or a prompt. */
@Composable
private fun CountryField(country: Country?, enabled: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(2.dp, ThemeManager.surface2, shape)
            .background(if (enabled) ThemeManager.background else ThemeManager.surface2)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
    ) {
        // With no country, only the prompt text is shown, in the placeholder gray.
        if (country != null) RemoteFlagView(country.alpha2Code.lowercase(Locale.ROOT), 24.dp)
        Text(
            text = country?.name ?: stringResource(R.string.kyb_field_select_country),
            modifier = Modifier.weight(1f),
            style = DiditTypography.body,
            color = if (country != null) ThemeManager.primary else DiditColors.gray400,
        )
        // A locked country shows no arrow and its click is disabled, so the picker cannot open.
        if (enabled) {
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = ThemeManager.surface1,
            )
        }
    }
}
