/*
 * Shows a form for adding or editing one key person of a business, either a natural person or a
 * company, and hands the result to the caller. KeyPersonEditor holds every field in remembered
 * Compose state, seeded from the optional initial value, and the section decides which fields
 * appear and which role is the default. On submit, validateEditorFields returns an error map keyed
 * by field name, which the form shows under the matching fields through FieldErrorText. If the map
 * is empty, the state becomes a KybKeyPersonInput with blank strings turned into null. The country
 * sheet writes an alpha-2 code back into the same nationality state that the picker buttons read.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.round
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.models.Country
import me.didit.sdk.models.kyb.KybKeyPersonInput
import me.didit.sdk.models.kyb.KybRoleSettingRaw
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Role keys shown as chips in the representative section, in this order. Each key gets its label
 * from roleLabel. A role given by initial that is not in this list, such as "ubo", is kept in
 * state but no chip shows as selected.
 */
private val REPRESENTATIVE_ROLES = listOf(
    "director", "non_executive_director", "chairman", "secretary",
    "authorized_signatory", "representative", "founder", "legal_advisor", "other",
)

/**
 * Editor for one key person. A null initial means adding and a non-null one means editing, which
 * only changes the title. The remember calls have no keys, so if initial or section changes after
 * the first composition, the values already held stay as they are. onSave gets the built input
 * only after validation passes, and onDismiss is passed only to the country sheet.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
public fun KeyPersonEditor(
    initial: KybKeyPersonInput?,
    section: PartySection,
    roleSettings: List<KybRoleSettingRaw>?,
    onSave: (KybKeyPersonInput) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val isEditing = initial != null
    val isShareholderSection = section == PartySection.SHAREHOLDER
    val showsRoleSelector = section == PartySection.REPRESENTATIVE
    // Used only when initial has no role. For example, a new entry in the UBO section starts with
    // role "ubo", and the representative section starts with "director" selected.
    val defaultRole = when (section) {
        PartySection.UBO -> "ubo"
        PartySection.SHAREHOLDER -> "shareholder"
        PartySection.REPRESENTATIVE -> "director"
    }

    var entityType by remember { mutableStateOf(initial?.entityType ?: "person") }
    // One text state serves both the person's full name and the company name. Switching the entity
    // type keeps what was typed, and on submit the text goes to whichever of the two fields
    // matches the current type.
    var name by remember { mutableStateOf(initial?.fullName ?: initial?.companyName ?: "") }
    var email by remember { mutableStateOf(initial?.email ?: "") }
    var role by remember { mutableStateOf(initial?.role ?: defaultRole) }
    var position by remember { mutableStateOf(initial?.position ?: "") }
    // Falls back to the device locale's region in upper case, for example "DE" for a German
    // locale. If the locale has no region, the string is empty, so no country is selected and
    // validation asks for one.
    var nationality by remember {
        mutableStateOf(
            initial?.nationality?.takeIf { it.isNotBlank() }
                ?: Locale.getDefault().country.uppercase()
        )
    }
    var regNumber by remember { mutableStateOf(initial?.registrationNumber ?: "") }
    var showCountrySheet by remember { mutableStateOf(false) }
    var fieldErrors by remember { mutableStateOf<Map<String, String>>(emptyMap()) }

    // Built once for the life of this composable. Each ISO alpha-2 code is converted to alpha-3
    // and then to a Country, codes with no mapping are dropped, and the list is sorted by display
    // name for the sheet.
    val countries = remember {
        Locale.getISOCountries()
            .mapNotNull { code -> CountryUtils.alpha2ToAlpha3(code)?.let { Country.from(it) } }
            .sortedBy { it.name }
    }
    // Recomputed only when nationality changes. The value is tried as an alpha-2 code first, then
    // through Country.from, the same lookup the country list uses with alpha-3 codes, so a stored
    // alpha-3 value still resolves.
    val selectedCountry = remember(nationality) {
        if (nationality.isBlank()) null
        else Country.fromAlpha2(nationality) ?: Country.from(nationality)
    }

    // The slider value is the one that is validated and submitted, and the text field only mirrors
    // it. An initial value outside 0 to 100 is clamped here, for example 120 becomes 100, while
    // the text below keeps the raw number.
    var ownershipSlider by remember {
        mutableFloatStateOf(initial?.ownershipPercent?.toFloat()?.coerceIn(0f, 100f) ?: 0f)
    }
    // Uses Double.toString, so an initial 25.0 shows as "25.0". Without an initial value the text
    // is empty and the "0-100" hint shows.
    var ownershipText by remember {
        mutableStateOf(initial?.ownershipPercent?.toString() ?: "")
    }
    var skipVerification by remember { mutableStateOf(initial?.skipVerification ?: false) }

    val isCompany = entityType == "company"
    // Skipping verification is offered only in the representative section and only when the
    // current role's setting allows it. Changing role to one without permission hides the switch,
    // and an earlier choice is then not submitted.
    val allowSkip = remember(role, section, roleSettings) {
        when {
            // With settings present, the first entry whose role equals the current role decides
            // the result, and no matching entry means false.
            section != PartySection.REPRESENTATIVE || roleSettings == null -> false
            else -> roleSettings.firstOrNull { it.role == role }?.allowSkip ?: false
        }
    }

    // Both are used by the tap-outside handler and by the submit button, which dismisses the
    // keyboard before it validates.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Laid out top to bottom: title, an optional entity toggle, the scrolling field area and the
    // submit button. The field area takes the remaining height, so the button stays below it and
    // does not scroll away.
    Column(
        modifier = modifier
            .fillMaxWidth()
            // Tapping outside a field clears focus and hides the keyboard
            .pointerInput(Unit) {
                // The key is Unit, so the tap detector is installed once and not restarted on
                // recomposition.
                detectTapGestures(onTap = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                })
            }
            .padding(horizontal = 20.dp, vertical = DiditDimensions.spacingSM),
    ) {
        Text(
            text = stringResource(if (isEditing) R.string.kyb_editor_title_edit else R.string.kyb_editor_title_add),
            color = ThemeManager.pillText,
            style = DiditTypography.headline.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        Spacer(modifier = Modifier.height(16.dp))

        // Entity type toggle
        if (isShareholderSection) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(50))
                    .background(ThemeManager.surface2)
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                EntityTab(
                    label = stringResource(R.string.kyb_editor_entity_person),
                    selected = !isCompany,
                    onClick = { entityType = "person" },
                    modifier = Modifier.weight(1f),
                )
                EntityTab(
                    label = stringResource(R.string.kyb_editor_entity_company),
                    selected = isCompany,
                    onClick = { entityType = "company" },
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
        }

        // weight(1f) gives this scrolling column the height left between the header and the
        // button. The 24dp spacing separates each field group.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // Name
            Column {
                EditorLabel(
                    text = stringResource(
                        if (isCompany) R.string.kyb_editor_company_name
                        else R.string.kyb_editor_full_name
                    ),
                    isRequired = true,
                )
                // Any edit clears only this field's error. The other errors stay until the next
                // submit recomputes them all.
                EditorTextField(
                    value = name,
                    onValueChange = {
                        name = it
                        fieldErrors = fieldErrors - "name"
                    },
                    placeholder = stringResource(
                        if (isCompany) R.string.kyb_field_company_name_placeholder
                        else R.string.kyb_editor_full_name
                    ),
                )
                FieldErrorText(fieldErrors["name"])
            }

            // Registration number (company only)
            if (isCompany) {
                Column {
                    EditorLabel(
                        text = stringResource(R.string.kyb_editor_registration_number),
                    )
                    EditorTextField(
                        value = regNumber,
                        onValueChange = { regNumber = it },
                        placeholder = stringResource(R.string.kyb_field_registration_number_placeholder),
                    )
                }
            }

            // Email (person only)
            if (!isCompany) {
                Column {
                    EditorLabel(
                        text = stringResource(R.string.kyb_editor_email),
                        isRequired = true,
                    )
                    EditorTextField(
                        value = email,
                        onValueChange = {
                            email = it
                            fieldErrors = fieldErrors - "email"
                        },
                        placeholder = stringResource(R.string.kyb_field_email_placeholder),
                        keyboardType = KeyboardType.Email,
                    )
                    FieldErrorText(fieldErrors["email"])
                }
            }

            // Role grid (person, representative)
            if (!isCompany && showsRoleSelector) {
                Column {
                    EditorLabel(
                        text = stringResource(R.string.kyb_editor_role),
                        isRequired = true,
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Picking a chip also changes the key of allowSkip, so the skip switch may
                        // appear or disappear right away.
                        REPRESENTATIVE_ROLES.forEach { roleKey ->
                            RoleChip(
                                label = stringResource(roleLabel(roleKey)),
                                selected = role == roleKey,
                                onClick = {
                                    role = roleKey
                                    fieldErrors = fieldErrors - "role"
                                },
                            )
                        }
                    }
                    FieldErrorText(fieldErrors["role"])
                }
            }

            // Country of incorporation (company only)
            if (isCompany) {
                Column {
                    EditorLabel(
                        text = stringResource(R.string.kyb_editor_country_of_incorporation),
                        isRequired = true,
                    )
                    NationalityPickerButton(
                        country = selectedCountry,
                        onClick = { showCountrySheet = true },
                    )
                    FieldErrorText(fieldErrors["nationality"])
                }
            }

            // Ownership %
            Column {
                EditorLabel(
                    text = stringResource(R.string.kyb_editor_ownership),
                    isRequired = true,
                )
                Row(
                    modifier = Modifier
                        .width(140.dp)
                        .clip(RoundedCornerShape(ThemeManager.radiusButton))
                        .background(ThemeManager.surface2)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Every keystroke is stored as typed. The slider moves only when the text
                    // parses as a number, clamped to 0 to 100: typing "150" leaves the text at
                    // "150" with the slider at 100, and "12," leaves the slider where it was. The
                    // submitted value always comes from the slider.
                    BasicTextField(
                        value = ownershipText,
                        onValueChange = {
                            ownershipText = it
                            fieldErrors = fieldErrors - "ownership"
                            val parsed = it.toDoubleOrNull()
                            if (parsed != null) {
                                ownershipSlider = parsed.toFloat().coerceIn(0f, 100f)
                            }
                        },
                        modifier = Modifier.weight(1f),
                        textStyle = DiditTypography.body.copy(color = ThemeManager.pillText),
                        cursorBrush = SolidColor(ThemeManager.primary),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Decimal,
                        ),
                        decorationBox = { inner ->
                            Box(modifier = Modifier.weight(1f)) {
                                // The hint is drawn under the inner text field and is shown only
                                // while nothing has been typed.
                                if (ownershipText.isEmpty()) {
                                    Text(
                                        text = "0-100",
                                        color = ThemeManager.surface1,
                                        style = DiditTypography.body,
                                    )
                                }
                                inner()
                            }
                        },
                    )
                    Text(
                        text = "%",
                        color = ThemeManager.surface1,
                        style = DiditTypography.body,
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                // Dragging overwrites the typed text with one decimal, for example 33.333 becomes
                // "33.3". Locale.ROOT makes the separator a point even on devices that use a
                // comma.
                Slider(
                    value = ownershipSlider,
                    onValueChange = {
                        ownershipSlider = it
                        // Always with a point, so that the typed edits below parse
                        ownershipText = "%.1f".format(Locale.ROOT, it)
                        fieldErrors = fieldErrors - "ownership"
                    },
                    valueRange = 0f..100f,
                    modifier = Modifier.fillMaxWidth(),
                    colors = SliderDefaults.colors(
                        thumbColor = ThemeManager.button1,
                        activeTrackColor = ThemeManager.button1,
                        inactiveTrackColor = ThemeManager.surface2,
                    ),
                )
                FieldErrorText(fieldErrors["ownership"])
            }

            // Nationality (person only)
            if (!isCompany) {
                Column {
                    EditorLabel(
                        text = stringResource(R.string.kyb_editor_nationality),
                        isRequired = true,
                    )
                    NationalityPickerButton(
                        country = selectedCountry,
                        onClick = { showCountrySheet = true },
                    )
                    FieldErrorText(fieldErrors["nationality"])
                }
            }

            // Position (person only)
            if (!isCompany) {
                Column {
                    // The position is optional free text, stored trimmed and sent as null when
                    // blank.
                    EditorLabel(text = stringResource(R.string.kyb_editor_position))
                    EditorTextField(
                        value = position,
                        onValueChange = { position = it },
                        placeholder = stringResource(R.string.kyb_editor_position_placeholder),
                    )
                }
            }

            // Email (company only)
            if (isCompany) {
                Column {
                    EditorLabel(
                        text = stringResource(R.string.kyb_editor_email),
                        isRequired = true,
                    )
                    EditorTextField(
                        value = email,
                        onValueChange = {
                            email = it
                            fieldErrors = fieldErrors - "email"
                        },
                        placeholder = stringResource(R.string.kyb_field_email_placeholder),
                        keyboardType = KeyboardType.Email,
                    )
                    FieldErrorText(fieldErrors["email"])
                }
            }

            // Skip verification
            if (allowSkip) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { skipVerification = !skipVerification },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Switch(
                        checked = skipVerification,
                        onCheckedChange = { skipVerification = it },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = ThemeManager.button1,
                            uncheckedThumbColor = Color.White,
                            uncheckedTrackColor = ThemeManager.surface2,
                        ),
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Text(
                        text = stringResource(R.string.kyb_editor_skip_verification),
                        color = ThemeManager.pillText,
                        style = DiditTypography.body.copy(fontWeight = FontWeight.Bold),
                    )
                }
            }

            // Info block
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(ThemeManager.radiusPanel))
                    .background(ThemeManager.surface2)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(
                        if (isCompany) R.string.kyb_editor_info_company
                        else R.string.kyb_editor_info_person
                    ),
                    color = ThemeManager.surface1,
                    style = DiditTypography.caption,
                    modifier = Modifier.weight(1f),
                )
            }

            Spacer(modifier = Modifier.height(8.dp))
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Focus is cleared and the keyboard hidden before validation, so the keyboard does not
        // cover the error messages that the failed-submit path shows.
        PrimaryButton(
            text = stringResource(
                if (isCompany) R.string.kyb_editor_submit_company
                else R.string.kyb_editor_submit_person
            ),
            onClick = {
                focusManager.clearFocus()
                keyboardController?.hide()

                val errors = validateEditorFields(
                    isCompany = isCompany,
                    name = name,
                    email = email,
                    role = role,
                    ownership = ownershipSlider,
                    nationality = nationality,
                    showsRoleSelector = showsRoleSelector,
                )
                if (errors.isNotEmpty()) {
                    // Replacing the whole map drops errors from earlier attempts that no longer
                    // apply.
                    fieldErrors = errors
                    return@PrimaryButton
                }

                val result = KybKeyPersonInput(
                    entityType = entityType,
                    fullName = if (!isCompany) name.trim().ifBlank { null } else null,
                    companyName = if (isCompany) name.trim().ifBlank { null } else null,
                    role = role.ifBlank { null },
                    position = position.trim().ifBlank { null },
                    registrationNumber = regNumber.trim().ifBlank { null },
                    email = email.trim().ifBlank { null },
                    // To the one decimal the slider shows
                    ownershipPercent = round(ownershipSlider.toDouble() * 10) / 10,
                    nationality = nationality.trim().ifBlank { null },
                    skipVerification = if (skipVerification && allowSkip) true else null,
                )
                onSave(result)
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }

    // The sheet is composed outside the main column whenever the flag is set. A selection stores
    // the country's alpha-2 code, clears the nationality error and closes the sheet, and
    // dismissing only closes it.
    if (showCountrySheet) {
        CountrySelectionModal(
            countries,
            selectedCountry,
            selectedCountry,
            onCountrySelected = { country ->
                nationality = country.alpha2Code
                fieldErrors = fieldErrors - "nationality"
                showCountrySheet = false
            },
            onDismiss = { showCountrySheet = false },
        )
    }
}

/**
 * One half of the pill-shaped person/company toggle. When selected, it fills with the background
 * colour and tints its label with the button colour. When not selected, it stays transparent.
 */
@Composable
private fun EntityTab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(
                if (selected) ThemeManager.background else Color.Transparent
            )
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (selected) ThemeManager.button1 else ThemeManager.surface1,
            style = DiditTypography.body.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * Field caption in upper case, using Kotlin's invariant-locale uppercase(). Required fields get a
 * red " *" appended as a separately styled span.
 */
@Composable
private fun EditorLabel(text: String, isRequired: Boolean = false) {
    Text(
        text = buildAnnotatedString {
            append(text.uppercase())
            if (isRequired) {
                withStyle(SpanStyle(color = Color(0xFFEF4444))) {
                    append(" *")
                }
            }
        },
        modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
        color = ThemeManager.surface1,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.5.sp,
    )
}

/**
 * Single-line bordered input shared by the text fields. The placeholder is drawn in the same box
 * under the inner field and only while the value is empty. keyboardType only changes the soft
 * keyboard, for example to the email layout.
 */
@Composable
private fun EditorTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = DiditTypography.body.copy(color = ThemeManager.pillText),
        cursorBrush = SolidColor(ThemeManager.primary),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        decorationBox = { inner ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(2.dp, ThemeManager.surface2, RoundedCornerShape(ThemeManager.radiusButton))
                    .clip(RoundedCornerShape(ThemeManager.radiusButton))
                    .background(ThemeManager.background)
                    .padding(16.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = DiditColors.gray400,
                        style = DiditTypography.body,
                    )
                }
                inner()
            }
        },
    )
}

/**
 * Clickable row that shows the selected country's flag and name, or a fallback prompt when no
 * country resolves. The flag is requested with the lowercase alpha-2 code, for example "de".
 */
@Composable
private fun NationalityPickerButton(
    country: Country?,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(ThemeManager.radiusButton))
            .background(ThemeManager.surface2)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (country != null) {
                RemoteFlagView(
                    code = country.alpha2Code.lowercase(),
                    size = 20.dp,
                )
            }
            Text(
                text = country?.name ?: "Select country",
                color = if (country != null) ThemeManager.pillText else DiditColors.gray400,
                maxLines = 1,
                style = DiditTypography.body.copy(fontWeight = FontWeight.Bold),
            )
        }
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier
                .padding(start = 12.dp)
                .size(20.dp),
            tint = ThemeManager.secondary.copy(alpha = 0.6f),
        )
    }
}

/**
 * Pill chip for one role. The selected chip uses the primary button colours so it stands out from
 * the unselected ones in surface colours.
 */
@Composable
private fun RoleChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(
                if (selected) ThemeManager.button1
                else ThemeManager.surface2
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(
            text = label,
            color = if (selected) ThemeManager.buttonText1 else ThemeManager.pillText,
            style = DiditTypography.caption.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * Renders nothing for a null message, so a field without an error takes no extra space.
 */
@Composable
private fun FieldErrorText(error: String?) {
    error?.let {
        Text(
            text = it,
            modifier = Modifier.padding(start = 8.dp, top = 4.dp),
            color = Color(0xFFEF4444),
            fontSize = 12.sp,
        )
    }
}

/**
 * Maps a role key to its label resource. Covers the section defaults "ubo" and "shareholder" as
 * well as the chip roles, and any unknown key, as well as "other", gets the generic label.
 */
private fun roleLabel(role: String): Int {
    return when (role) {
        "director" -> R.string.kyb_role_director
        "ubo" -> R.string.kyb_role_ubo
        "shareholder" -> R.string.kyb_role_shareholder
        "non_executive_director" -> R.string.kyb_role_non_executive_director
        "chairman" -> R.string.kyb_role_chairman
        "secretary" -> R.string.kyb_role_secretary
        "authorized_signatory" -> R.string.kyb_role_authorized_signatory
        "representative" -> R.string.kyb_role_representative
        "founder" -> R.string.kyb_role_founder
        "settlor" -> R.string.kyb_role_settlor
        "trustee" -> R.string.kyb_role_trustee
        "beneficiary" -> R.string.kyb_role_beneficiary
        "protector" -> R.string.kyb_role_protector
        "legal_advisor" -> R.string.kyb_role_legal_advisor
        else -> R.string.kyb_role_other
    }
}

/**
 * Returns messages keyed by "name", "email", "role", "ownership" and "nationality", the same keys
 * the form looks up under each field. Each check runs on its own, so several errors can come back
 * at once, and an empty map means the input is valid.
 */
private fun validateEditorFields(
    isCompany: Boolean,
    name: String,
    email: String,
    role: String,
    ownership: Float,
    nationality: String,
    showsRoleSelector: Boolean,
): Map<String, String> {
    val errors = mutableMapOf<String, String>()
    if (name.isBlank()) errors["name"] = "Name is required"
    // Email is required for both persons and companies. A blank value reports "required" and skips
    // the format check.
    if (email.isBlank()) {
        errors["email"] = "Email is required"
    } else if (!EDITOR_EMAIL_REGEX.matches(email.trim())) {
        errors["email"] = "Invalid email format"
    }
    // The role is checked only when the role chips were shown, since other sections always carry
    // their default role.
    if (!isCompany && showsRoleSelector && role.isBlank()) {
        errors["role"] = "Role is required"
    }
    if (ownership < 0f || ownership > 100f) {
        errors["ownership"] = "Must be 0-100"
    }
    // For companies this same key holds the country of incorporation, so its message appears under
    // that picker.
    if (nationality.isBlank()) {
        errors["nationality"] = "Nationality is required"
    }
    return errors
}

private val EDITOR_EMAIL_REGEX = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+\$")
