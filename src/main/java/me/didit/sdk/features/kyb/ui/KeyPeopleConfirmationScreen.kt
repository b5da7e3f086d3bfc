/*
 * Runs one KYB step as a Compose screen that collects a company's key parties (persons or
 * companies) in a snapshot list. The list is seeded once, from the session's prefilled parties or
 * else from the KYB check's active officers and beneficial owners. It is then split into UBO,
 * shareholder and representative sections by role and entity type. Add, edit and remove actions go
 * through handler objects that share the same state holders: the party list, a per-party map of
 * hidden sections, the editor's index, section and visibility, the invalid-card index and the
 * cannot-identify flag. The top-level helpers below mutate that state, and validatePartyInput
 * checks one party at a time.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.round
import me.didit.sdk.R
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.components.KeyPersonCard
import me.didit.sdk.features.kyb.components.KeyPersonEditor
import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybBeneficialOwner
import me.didit.sdk.models.kyb.KybCheckResponse
import me.didit.sdk.models.kyb.KybKeyPersonInput
import me.didit.sdk.models.kyb.KybPrefilledParty
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SdkBottomSheet
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * KYB step that confirms the key people (UBOs, Shareholders, Representatives).
 *
 * Data source priority:
 * 1. `session.kybPrefilledParties`
 * 2. `kybCheck.officers` + `kybCheck.beneficialOwners`
 * 3. Empty — manual entry
 *
 * Layout:
 * - Scrollable content with 3 sections: UBOs, Shareholders, Representatives
 * - Each section auto-populates from the prefilled data
 * - Add/Edit opens a bottom sheet editor
 * - "Cannot Identify UBOs" checkbox below the UBO section
 * - Remove logic: a party still listed in another section is kept (removed from
 *   the UBO section it is re-categorized as shareholder); otherwise it is deleted
 */

private val UBO_ROLES = setOf("ubo")
/**
 * Both role sets are matched against the lowercased role; a company counts as a shareholder
 * whatever its role, see isShareholder.
 */
private val SHAREHOLDER_ROLES = setOf("shareholder")

/**
 * currentStep and totalSteps only feed the header, and onClose is passed to it unchanged, null
 * included.
 */
@Composable
fun KeyPeopleConfirmationScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
) {
    // Handed to the submit handler together with context so it can run coordinator work from the
    // click.
    val scope = rememberCoroutineScope()

    // Switches the button label to the submitting text and disables the button while true.
    val isLoading by coordinator.isLoading.collectAsState()
    // When non-null, shown in red under the three sections.
    val errorMessage by coordinator.errorMessage.collectAsState()

    // Snapshot of the step data and the KYB check, taken once.
    val stepData = remember { coordinator.sessionStepData }
    // Read through .value once, so a check that arrives after the first composition neither
    // reseeds keyPeople nor changes this value.
    val check = remember { coordinator.kybCheck.value }

    // State
    val keyPeople = remember {
        // remember has no keys, so this seed is built only once for as long as the screen stays in
        // composition; later edits live only in this list.
        mutableStateListOf<KybKeyPersonInput>().also { it.addAll(
            // Prefill priority: kybPrefilledParties first, then the KYB check's
            // officers and beneficial owners, otherwise empty.
            when {
                // A null stepData or an empty prefilled list falls through to the check. For
                // example, an empty prefilled list and a non-null check seed the list from the
                // officers and owners.
                !stepData?.kybPrefilledParties.isNullOrEmpty() ->
                    prefillFromPrefilledParties(stepData?.kybPrefilledParties.orEmpty())
                check != null -> prefillFromKybCheck(check)
                else -> emptyList()
            }
        ) }
    }

    // Opening the sheet is driven only by this flag; editingIndex and editorSection must already
    // hold the target when it turns true.
    val showEditor = remember { mutableStateOf(false) }
    val editingIndex = remember { mutableStateOf(-1) } // -1 = add new
    // Default only; openAddEditor and openEditEditor overwrite it before the sheet opens.
    val editorSection = remember { mutableStateOf(PartySection.REPRESENTATIVE) }
    val uboCannotIdentify = remember { mutableStateOf(false) }
    // Index into the full keyPeople list, not into a section, with -1 meaning no card is flagged.
    val invalidPartyIndex = remember { mutableStateOf(-1) }

    // Removed party sections tracking (person can exist in U + S + R)
    val removedPartySections = remember { mutableStateMapOf<String, Set<PartySection>>() }

    // Passed to the submit handler, which is the only user of it here.
    val context = LocalContext.current

    // Partition keyPeople, skipping each party in every section it was removed from.
    // derivedStateOf() only re-runs when keyPeople or removedPartySections change.
    val ubos by remember {
        derivedStateOf {
            // A company whose role is "ubo" passes both the UBO and the shareholder filter and
            // shows in both sections; a representative never passes either of the other two
            // filters.
            keyPeople.filter { it.partyBelongsToSection(PartySection.UBO) && removedPartySections[it.localId]?.contains(PartySection.UBO) != true }
        }
    }
    val shareholders by remember {
        derivedStateOf {
            keyPeople.filter { it.partyBelongsToSection(PartySection.SHAREHOLDER) && removedPartySections[it.localId]?.contains(PartySection.SHAREHOLDER) != true }
        }
    }
    val representatives by remember {
        derivedStateOf {
            keyPeople.filter { it.partyBelongsToSection(PartySection.REPRESENTATIVE) && removedPartySections[it.localId]?.contains(PartySection.REPRESENTATIVE) != true }
        }
    }

    // Thresholds from session step data (with defaults)
    val uboThreshold = stepData?.kybUboOwnershipThreshold?.toInt() ?: 25
    val shThreshold = stepData?.kybShareholderOwnershipThreshold?.toInt() ?: 10
    // Passed straight to the editor; null when there is no step data.
    val roleSettings = stepData?.kybRoleSettings

    // The CTA also unlocks when the user checks "I cannot identify UBOs"
    // without having added one.
    val hasRequiredUbo = uboCannotIdentify.value || ubos.isNotEmpty()
    // With the checkbox ticked and no UBOs, one representative is enough; with no representative
    // the button stays disabled whatever the UBO state.
    val hasRepresentative = representatives.isNotEmpty()
    val canContinue = hasRequiredUbo && hasRepresentative

    // The inner scrolling column takes the leftover height through weight, so the header above it
    // and the Continue button below it stay in place.
    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = DiditDimensions.spacingXL),
    ) {
        FeatureStepsHeader(currentStep = currentStep, totalSteps = totalSteps, onClose = onClose)

        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        // Title
        Text(
            text = stringResource(R.string.kyb_key_people_title),
            style = DiditTypography.title,
            color = ThemeManager.primary,
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        // Description
        Text(
            text = stringResource(R.string.kyb_key_people_description),
            style = DiditTypography.body,
            color = ThemeManager.secondary,
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        // Scrollable content
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        ) {
            // ── UBOs Section ────────────────────────────────────────────
            SectionBlock(
                title = stringResource(R.string.kyb_key_people_ubos_title),
                description = stringResource(R.string.kyb_key_people_ubos_desc, uboThreshold.toString()),
                people = ubos,
                allPeople = keyPeople,
                invalidIndex = invalidPartyIndex.value,
                onEdit = EditUboHandler(invalidPartyIndex, keyPeople, editingIndex, editorSection, showEditor),
                onRemove = RemoveUboHandler(keyPeople, removedPartySections, invalidPartyIndex),
                addLabel = stringResource(R.string.kyb_key_people_add_ubo),
                onAdd = AddUboHandler(editingIndex, editorSection, showEditor),
            )

            // "Cannot Identify UBOs" checkbox
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = ToggleUboCannotIdentifyHandler(uboCannotIdentify))
                    .padding(vertical = DiditDimensions.spacingXXS),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both the row click and this checkbox are wired to handlers holding the same
                // uboCannotIdentify state, which also feeds hasRequiredUbo.
                Checkbox(
                    checked = uboCannotIdentify.value,
                    onCheckedChange = SetUboCannotIdentifyHandler(uboCannotIdentify),
                    colors = CheckboxDefaults.colors(
                        checkedColor = ThemeManager.button1,
                        uncheckedColor = ThemeManager.surface1,
                        checkmarkColor = Color.White,
                    ),
                )
                Spacer(modifier = Modifier.width(DiditDimensions.spacingXS))
                Text(
                    text = stringResource(R.string.kyb_key_people_cannot_identify_ubos),
                    style = DiditTypography.caption,
                    color = ThemeManager.surface1,
                )
            }

            // Divides the UBO block and its checkbox from the shareholders.
            HorizontalDivider(thickness = 1.dp, color = ThemeManager.surface2)

            // ── Shareholders Section ────────────────────────────────────
            SectionBlock(
                title = stringResource(R.string.kyb_key_people_shareholders_title),
                description = stringResource(R.string.kyb_key_people_shareholders_desc, shThreshold.toString(), uboThreshold.toString()),
                people = shareholders,
                allPeople = keyPeople,
                invalidIndex = invalidPartyIndex.value,
                onEdit = EditShareholderHandler(invalidPartyIndex, keyPeople, editingIndex, editorSection, showEditor),
                onRemove = RemoveShareholderHandler(keyPeople, removedPartySections, invalidPartyIndex),
                addLabel = stringResource(R.string.kyb_key_people_add_shareholder),
                onAdd = AddShareholderHandler(editingIndex, editorSection, showEditor),
            )

            HorizontalDivider(thickness = 1.dp, color = ThemeManager.surface2)

            // ── Representatives Section ─────────────────────────────────
            SectionBlock(
                title = stringResource(R.string.kyb_key_people_representatives_title),
                description = stringResource(R.string.kyb_key_people_representatives_desc),
                people = representatives,
                allPeople = keyPeople,
                invalidIndex = invalidPartyIndex.value,
                onEdit = EditRepresentativeHandler(invalidPartyIndex, keyPeople, editingIndex, editorSection, showEditor),
                onRemove = RemoveRepresentativeHandler(keyPeople, removedPartySections, invalidPartyIndex),
                addLabel = stringResource(R.string.kyb_key_people_add_representative),
                onAdd = AddRepresentativeHandler(editingIndex, editorSection, showEditor),
            )

            // Error display
            errorMessage?.let { error ->
                Text(
                    text = error,
                    style = DiditTypography.smallCaption,
                    color = Color(0xFFE53E3E),
                )
            }

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
        }

        // The button area sits outside the scrolling column, so it is always visible.
        ButtonSeparator()

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        // Continue Button
        val buttonText = if (isLoading) {
            // Shown while the coordinator reports loading; the button is disabled at the same
            // time.
            stringResource(R.string.kyb_key_people_submitting)
        } else {
            stringResource(R.string.kyb_key_people_continue_button)
        }

        // Enabled only when a UBO (or the checkbox) and a representative are present and nothing
        // is loading. The handler gets the live list and the invalid index so it can flag a card.
        PrimaryButton(
            text = buttonText,
            onClick = SubmitKeyPeopleHandler(coordinator, keyPeople, context, scope, invalidPartyIndex, uboCannotIdentify),
            modifier = Modifier.fillMaxWidth(),
            enabled = canContinue && !isLoading,
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        PoweredByView(modifier = Modifier.fillMaxWidth())

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
    }

    // Bottom sheet editor
    if (showEditor.value) {
        // Dismissing the sheet and the editor's own dismiss both only hide it; keyPeople is left
        // untouched.
        SdkBottomSheet(
            onDismissRequest = HideEditorAction(showEditor),
        ) {
            // editingIndex is a position in the full list and must still be in range here; -1
            // gives a null person, which puts the editor in add mode.
            val person = if (editingIndex.value >= 0) keyPeople[editingIndex.value] else null
            // The section comes from the add button pressed or, when editing, from the party's
            // role; the save handler gets the list and the index to write back and then close.
            KeyPersonEditor(
                initial = person,
                section = editorSection.value,
                roleSettings = roleSettings,
                onSave = SavePersonHandler(keyPeople, editingIndex, showEditor),
                onDismiss = HideEditorAction(showEditor),
            )
        }
    }
}

// ── Section block ───────────────────────────────────────────────────────

@Composable
private fun SectionBlock(
    title: String,
    description: String,
    people: List<KybKeyPersonInput>,
    allPeople: List<KybKeyPersonInput>,
    invalidIndex: Int,
    onEdit: (KybKeyPersonInput) -> Unit,
    onRemove: (KybKeyPersonInput) -> Unit,
    addLabel: String,
    onAdd: () -> Unit,
) {
    // Renders one section's heading, its cards and an add button that stays visible even when the
    // section is empty.
    Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
        // Title
        Text(
            text = title,
            style = DiditTypography.headline.copy(fontWeight = FontWeight.SemiBold),
            color = ThemeManager.pillText,
        )

        // Description
        Text(
            text = description,
            style = DiditTypography.caption,
            color = ThemeManager.surface1,
        )

        // Card list; the highlight matches by localId against the full list
        people.forEach { person ->
            val idx = allPeople.indexOfFirst { it.localId == person.localId }

            // idx is looked up in the full list so it can be compared with invalidIndex. For
            // example, the first shareholder card sitting at position 3 of keyPeople is flagged
            // when invalidIndex is 3.
            KeyPersonCard(
                person = person,
                onEdit = { onEdit(person) },
                onRemove = { onRemove(person) },
                invalid = idx == invalidIndex,
            )
        }

        // Add button (always shown)
        AddEntityPlaceholder(
            label = addLabel,
            onClick = onAdd,
        )
    }
}

/**
 * A 48dp bordered box whose clip comes before border and clickable, so the press ripple stays
 * inside the rounded shape.
 */
@Composable
private fun AddEntityPlaceholder(label: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(ThemeManager.radiusPanel))
            .border(
                width = 1.dp,
                color = ThemeManager.surface1.copy(alpha = 0.3f),
                shape = RoundedCornerShape(ThemeManager.radiusPanel),
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The label is shown with a "+ " prefix in the button colour.
        Text(
            text = "+ $label",
            style = DiditTypography.body.copy(fontWeight = FontWeight.Medium),
            color = ThemeManager.button1,
        )
    }
}

// ── Helper functions ────────────────────────────────────────────────────

private fun KybKeyPersonInput.isUbo() = role?.lowercase() in UBO_ROLES
/**
 * A company with role "director" is still a shareholder. A null role fails the UBO check, so a
 * person with no role lands in Representatives.
 */
private fun KybKeyPersonInput.isShareholder() = role?.lowercase() in SHAREHOLDER_ROLES || entityType == "company"

/** A person belongs to Representatives when they are NOT a UBO or shareholder. */
private fun KybKeyPersonInput.isRepresentative() = !isUbo() && !isShareholder()

/**
 * The when covers every PartySection value and is an expression, so adding a value to the enum
 * forces this mapping to be updated.
 */
private fun KybKeyPersonInput.partyBelongsToSection(sec: PartySection): Boolean {
    return when (sec) {
        PartySection.UBO -> isUbo()
        PartySection.SHAREHOLDER -> isShareholder()
        PartySection.REPRESENTATIVE -> isRepresentative()
    }
}

/**
 * The order in which handleRemove checks a party's visible sections.
 */
private val PARTY_SECTIONS = listOf(PartySection.UBO, PartySection.SHAREHOLDER, PartySection.REPRESENTATIVE)

/**
 * A non-blank name wins, trimmed. Otherwise the non-blank first and last names are joined, e.g.
 * name "  ", first "Ana", last "" gives "Ana"; if all are blank the result is "".
 */
private fun fullNameForBO(owner: KybBeneficialOwner): String {
    if (owner.name.trim().isNotBlank()) return owner.name.trim()
    return listOf(owner.firstName, owner.lastName)
        .filter { it.trim().isNotBlank() }
        .joinToString(" ")
        .trim()
}

/**
 * NaN and null give 0. Values up to 1.0 are read as fractions, e.g. 0.255 becomes 25.5 and rounds
 * to 26. The result is clamped, so 150 becomes 100 and a negative value becomes 0.
 */
private fun ownershipFromBO(owner: KybBeneficialOwner): Int {
    owner.effectiveOwnershipPercent?.let { pct ->
        if (pct.isNaN()) return 0
        // Fractions (<= 1.0) are scaled to percent.
        val applied = if (pct <= 1.0) pct * 100 else pct
        return round(applied).toInt().coerceIn(0, 100)
    }
    return 0
}

/**
 * A non-empty companyName wins. Otherwise a non-empty fullName is used, and failing that first and
 * last name; null parts are dropped, so only a first name gives just that name.
 */
private fun nameFromPrefill(prefillData: KybPrefilledParty): String {
    val personName = listOfNotNull(prefillData.firstName, prefillData.lastName)
        .joinToString(" ")
        .trim()
    val companyName = prefillData.companyName?.takeIf { it.isNotEmpty() }
    if (companyName != null) return companyName.trim()
    return prefillData.fullName.ifEmpty { personName }.trim()
}

/**
 * The first entry of roles takes precedence over the single role field; both missing yields
 * "director" through the coercion.
 */
private fun roleFromPrefill(prefillData: KybPrefilledParty): String {
    return coerceRoleForPerson(prefillData.roles.firstOrNull() ?: prefillData.role)
}

/**
 * The max-shares value is preferred over the min-shares value. ">25%" cleans to "25" and gives 25,
 * and "25.5" rounds to 26. Text that is not a number, or a value such as "120" outside 0 to 100,
 * gives 0.
 */
private fun ownershipFromPrefill(prefillData: KybPrefilledParty): Int {
    val raw = prefillData.ownershipMaxShares ?: prefillData.ownershipMinShares ?: return 0
    // Strip "%" and ">"; values outside [0, 100] count as 0.
    val cleaned = raw.trim().replace("%", "").replace(">", "")
    val value = cleaned.toDoubleOrNull() ?: return 0
    if (value < 0 || value > 100) return 0
    return round(value).toInt()
}

/**
 * Matching ignores case, so "Beneficiary" becomes "ubo". Null or any unlisted role becomes
 * "director", which is neither UBO nor shareholder and so lands in Representatives.
 */
private fun coerceRoleForPerson(roleRaw: String?): String {
    return when (roleRaw?.lowercase()) {
        "ubo", "beneficiary", "settlor", "protector", "investor" -> "ubo"
        "shareholder" -> "shareholder"
        "secretary" -> "secretary"
        "authorized_signatory" -> "authorized_signatory"
        else -> "director"
    }
}

/**
 * Build KybKeyPersonInput list from kyb_check officers + beneficial_owners.
 * Skips inactive entries.
 */
private fun prefillFromKybCheck(check: KybCheckResponse): List<KybKeyPersonInput> =
    buildList {
        // Officers come in as persons with 0% ownership and an empty email. A blank name becomes
        // null, which later fails the name check. An officer whose role coerces to "shareholder"
        // appears under Shareholders.
        check.officers.forEach { officer ->
            if (!officer.isActive) return@forEach
            val coercedRole = coerceRoleForPerson(officer.role)
            add(KybKeyPersonInput(
                entityType = "person",
                fullName = officer.name.trim().takeIf { it.isNotBlank() },
                role = coercedRole,
                position = officer.designation,
                ownershipPercent = 0.0,
                nationality = officer.nationality ?: "",
            ))
        }
        // Inactive owners are skipped. Ownership goes through ownershipFromBO, so a fractional 0.4
        // is stored as 40.0.
        check.beneficialOwners.forEach { bo ->
            if (!bo.isActive) return@forEach
            val isCompany = bo.entityType == "company"
            val pct = ownershipFromBO(bo).toDouble()
            val name = fullNameForBO(bo)
            // Company owners get no role; they still show under Shareholders because companies
            // always count as shareholders.
            if (isCompany) {
                val companyName = if (name.isBlank()) bo.name else name
                add(KybKeyPersonInput(
                    entityType = "company",
                    companyName = companyName,
                    email = bo.email ?: "",
                    ownershipPercent = pct,
                    registrationNumber = "",
                    nationality = "",
                ))
            } else {
                // A person owner with no roles defaults to "ubo"; otherwise only the first role is
                // coerced.
                val coercedRole = if (bo.roles.isNotEmpty()) coerceRoleForPerson(bo.roles[0]) else "ubo"
                add(KybKeyPersonInput(
                    entityType = "person",
                    fullName = name,
                    role = coercedRole,
                    email = bo.email ?: "",
                    ownershipPercent = pct,
                    nationality = "",
                ))
            }
        }
    }

/**
 * Build KybKeyPersonInput list from kyb_prefilled_parties on session data.
 * Highest priority prefill source — takes precedence over officers/beneficial_owners.
 */
private fun prefillFromPrefilledParties(parties: List<KybPrefilledParty>): List<KybKeyPersonInput> =
    parties.map { prefillData ->
        val pct = ownershipFromPrefill(prefillData).toDouble()
        // Here the contains check is case-sensitive and matches only the exact text "shareholder";
        // any other roles list gives "ubo", which shows the company under both UBOs and
        // Shareholders.
        if (prefillData.entityType == "company") {
            KybKeyPersonInput(
                entityType = "company",
                companyName = nameFromPrefill(prefillData),
                email = prefillData.email ?: "",
                registrationNumber = prefillData.registrationNumber ?: "",
                ownershipPercent = pct,
                role = if (prefillData.roles.contains("shareholder")) "shareholder" else "ubo",
                nationality = prefillData.nationality ?: "",
            )
        } else {
            // The person's role goes through roleFromPrefill, and missing optional fields become
            // empty strings rather than null.
            KybKeyPersonInput(
                entityType = "person",
                fullName = nameFromPrefill(prefillData),
                role = roleFromPrefill(prefillData),
                position = prefillData.position ?: "",
                nationality = prefillData.nationality ?: "",
                email = prefillData.email ?: "",
                ownershipPercent = pct,
            )
        }
    }

private val EMAIL_REGEX = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

/**
 * Validate a KybKeyPersonInput. Returns null if valid, otherwise a
 * human-readable English error string. Used by the Continue handler
 * to decide whether to submit or flag the first invalid card.
 *
 * Checks (in order):
 *  - Name / company name is non-empty
 *  - Email is present and looks like an email (trimmed)
 *  - Role is set for individuals (companies always count as acting as
 *    Shareholder, so no role needed)
 *  - Ownership is set and within [0, 100]
 *  - Nationality is non-empty
 */
internal fun validatePartyInput(person: KybKeyPersonInput): String? {
    // Returns at the first failing check. A company is named by companyName and a person by
    // fullName, so a company with only a fullName fails the name check.
    val isCompany = person.entityType == "company"
    val displayName = if (isCompany) person.companyName else person.fullName
    if (displayName.isNullOrBlank()) return "Name is required"

    val email = person.email?.trim().orEmpty()
    if (email.isBlank()) return "Email is required"
    if (!EMAIL_REGEX.matches(email)) return "Invalid email"

    // Only persons need a role; any non-blank text is accepted, without checking it against known
    // roles.
    if (!isCompany) {
        val role = person.role
        if (role.isNullOrBlank()) return "Role is required"
    }

    // Null ownership fails, but 0 passes, so officers seeded at 0.0 are valid on this point.
    val ownership = person.ownershipPercent ?: return "Ownership is required"
    if (ownership < 0 || ownership > 100) return "Ownership must be 0-100"

    // Empty nationality strings from the prefill defaults fail here, so such parties need editing
    // before they can be submitted.
    val nationality = person.nationality?.trim().orEmpty()
    if (nationality.isBlank()) return "Nationality is required"

    return null
}

// ── The screen's actions, used by its handler classes (AddUboHandler, RemoveUboHandler, ...) ──

/** The index of [person] in [keyPeople] by its local id, or -1. */
internal fun indexOfParty(keyPeople: List<KybKeyPersonInput>, person: KybKeyPersonInput): Int =
    keyPeople.indexOfFirst { it.localId == person.localId }

/** Opens the editor for a new party of [section]. */
internal fun openAddEditor(
    editingIndex: MutableState<Int>,
    editorSection: MutableState<PartySection>,
    showEditor: MutableState<Boolean>,
    section: PartySection,
) {
    // Index -1 makes the sheet open with a null initial party, i.e. in add mode for the given
    // section.
    editingIndex.value = -1
    editorSection.value = section
    showEditor.value = true
}

/** Opens the editor on the party at [index] of [keyPeople], in the section its role puts it in. */
internal fun openEditEditor(
    keyPeople: SnapshotStateList<KybKeyPersonInput>,
    editingIndex: MutableState<Int>,
    editorSection: MutableState<PartySection>,
    showEditor: MutableState<Boolean>,
    index: Int,
) {
    // A -1 index from indexOfParty is ignored; an index past the end would throw on the read
    // below.
    if (index < 0) return
    val person = keyPeople[index]
    editingIndex.value = index
    // The section follows the party's role, not the section that was clicked; a company with role
    // "ubo" edited from Shareholders opens as UBO.
    editorSection.value = if (person.isUbo()) PartySection.UBO
        else if (person.isShareholder()) PartySection.SHAREHOLDER
        else PartySection.REPRESENTATIVE
    showEditor.value = true
}

/**
 * Removes [person] from [section]: a party still shown in another section is kept (taken out of
 * the UBOs it becomes a shareholder, otherwise it is hidden from [section]); else it is deleted.
 */
internal fun handleRemove(
    keyPeople: SnapshotStateList<KybKeyPersonInput>,
    removedPartySections: SnapshotStateMap<String, Set<PartySection>>,
    invalidPartyIndex: MutableState<Int>,
    person: KybKeyPersonInput,
    section: PartySection,
) {
    // Lists the sections where the party is currently shown, skipping those it was already hidden
    // from.
    val visibleSections = PARTY_SECTIONS.filter { s ->
        person.partyBelongsToSection(s) && removedPartySections[person.localId]?.contains(s) != true
    }
    // For example, a company with role "ubo" shows in UBO and SHAREHOLDER. Removing it from UBO
    // turns it into a shareholder. Removing it from SHAREHOLDER hides it there and leaves the UBO
    // card. A later UBO removal then finds no other section and deletes it.
    if (visibleSections.any { it != section }) {
        if (section == PartySection.UBO) {
            // Still listed elsewhere: keep the party, re-categorized as shareholder.
            val index = indexOfParty(keyPeople, person)
            if (index >= 0) {
                keyPeople[index] = keyPeople[index].copy(role = "shareholder")
            }
            // Clears any hidden-section marks so the party is judged only by its new role.
            removedPartySections.remove(person.localId)
        } else {
            // Still listed elsewhere: hide it from this section only.
            val prior = removedPartySections[person.localId] ?: emptySet()
            removedPartySections[person.localId] = prior + section
        }
        // The flagged index may no longer point at the same party after a change, so the highlight
        // is cleared.
        invalidPartyIndex.value = -1
        return
    }
    // This is the only section — full remove.
    keyPeople.removeAll { it.localId == person.localId }
    removedPartySections.remove(person.localId)
    invalidPartyIndex.value = -1
}

/**
 * -1 clears the highlight; any other value flags the card at that full-list position.
 */
internal fun setInvalidPartyIndex(invalidPartyIndex: MutableState<Int>, value: Int) {
    invalidPartyIndex.value = value
}

/**
 * -1 means the editor is adding a new party.
 */
internal fun getEditingIndex(editingIndex: MutableState<Int>): Int = editingIndex.value

/**
 * Setting false removes the bottom sheet from composition on the next frame.
 */
internal fun setShowEditor(showEditor: MutableState<Boolean>, value: Boolean) {
    showEditor.value = value
}

/**
 * Feeds hasRequiredUbo, so ticking this alone can satisfy the UBO requirement.
 */
internal fun setUboCannotIdentify(uboCannotIdentify: MutableState<Boolean>, value: Boolean) {
    uboCannotIdentify.value = value
}

/**
 * Reads the same flag that the checkbox displays.
 */
internal fun isUboCannotIdentify(uboCannotIdentify: MutableState<Boolean>): Boolean = uboCannotIdentify.value
