/*
 * Builds the company search step of the KYB flow, along with two private helpers it draws: a
 * caption label and a single-line query field. The screen reads loading and error state from the
 * coordinator's flows. It keeps the chosen country, the typed query and the picker's visibility in
 * local Compose state, seeded once from the coordinator's last search. The search button launches
 * the coordinator's company search in the screen's coroutine scope. The country modal, placed
 * after the container, writes its choice back into the local country state only.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import me.didit.sdk.R
import me.didit.sdk.features.document.components.CountryField
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.models.Country
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * First KYB screen: the user picks the company's country among the session's accepted countries
 * (any country when the session names none) and types its name or registration number, then
 * searches. A country searched before (e.g. when coming back from the results) is preselected.
 */
@Composable
fun CompanySearchScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null
) {
    val scope = rememberCoroutineScope()
    // Collected as state, so the button label, the spinner and the enabled flag recompose whenever
    // the coordinator starts or finishes a search.
    val isLoading by coordinator.isLoading.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    // This remember has no key, so the value read on first composition is kept, and a later change
    // to the coordinator's accepted countries is not picked up here.
    val acceptedCountries = remember { coordinator.acceptedCountries }
    // Entries that Country.from cannot resolve are dropped. For example, two resolvable entries
    // offer just those two countries, while an empty or wholly unresolvable list offers all of
    // Country.all.
    val countries = remember(acceptedCountries) {
        val codes = acceptedCountries.mapNotNull { Country.from(it)?.code }.toSet()
        if (codes.isEmpty()) Country.all else Country.all.filter { it.code in codes }
    }
    // A single accepted country needs no choice.
    var country by remember {
        // A country from the coordinator's earlier search takes precedence over the single-country
        // default. With several countries and no earlier search, the field starts empty.
        mutableStateOf(coordinator.searchCountry.value?.let { Country.from(it) } ?: countries.singleOrNull())
    }
    // Restored from the coordinator, so returning from the results keeps the typed text; the
    // coordinator only receives the query again when a search is launched.
    var query by remember { mutableStateOf(coordinator.searchQuery.value) }
    var showCountryPicker by remember { mutableStateOf(false) }
    // A query of only spaces keeps the button disabled, and so does a search already running,
    // which prevents a second search from the button while one is in flight.
    val canSearch = country != null && query.isNotBlank() && !isLoading

    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = DiditDimensions.spacingXL)
    ) {
        FeatureStepsHeader(currentStep = currentStep, totalSteps = totalSteps, onClose = onClose)

        // Weighted so the form scrolls within the space between the header and the bottom button
        // block, which stays in place below it.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(Modifier.height(DiditDimensions.spacingXL))
            Text(
                text = stringResource(R.string.kyb_search_title),
                style = DiditTypography.title,
                color = ThemeManager.primary
            )
            Spacer(Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = stringResource(R.string.kyb_search_description),
                style = DiditTypography.body,
                color = ThemeManager.secondary
            )
            Spacer(Modifier.height(DiditDimensions.spacingXL))

            SearchLabel(stringResource(R.string.kyb_search_country))
            CountryField(
                country = country,
                onClick = { showCountryPicker = true },
                placeholder = stringResource(R.string.kyb_search_select_country)
            )
            Spacer(Modifier.height(DiditDimensions.spacingLG))

            SearchLabel(stringResource(R.string.kyb_search_query_label))
            // Each edit clears the coordinator's error, so a message from a failed search
            // disappears as soon as the user changes the query.
            QueryField(
                value = query,
                onValueChange = {
                    query = it
                    coordinator.clearError()
                },
                placeholder = stringResource(R.string.kyb_search_query_placeholder)
            )

            // The spacer sits inside the let, so no gap remains below the field when the
            // coordinator holds no error.
            errorMessage?.let {
                Spacer(Modifier.height(DiditDimensions.spacingSM))
                Text(text = it, style = DiditTypography.smallCaption, color = DiditColors.error)
            }
        }

        ButtonSeparator()
        Spacer(Modifier.height(DiditDimensions.spacingSM))
        // The guard in onClick returns early when no country is set, backing up the enabled flag.
        // The query is trimmed before being sent, so leading and trailing spaces never reach the
        // search.
        PrimaryButton(
            text = stringResource(if (isLoading) R.string.kyb_search_searching else R.string.kyb_search_button),
            onClick = {
                val selected = country ?: return@PrimaryButton
                scope.launch { coordinator.searchCompany(selected.alpha2Code, query.trim()) }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = canSearch,
            isLoading = isLoading
        )
        Spacer(Modifier.height(DiditDimensions.spacingMD))
        PoweredByView(Modifier.fillMaxWidth())
        Spacer(Modifier.height(DiditDimensions.spacingSM))
    }

    // Selecting a country and dismissing both hide the modal. The choice only changes local state
    // until the next search passes it to the coordinator.
    if (showCountryPicker) {
        CountrySelectionModal(
            countries = countries,
            selectedCountry = country,
            preselectedCountry = country,
            onCountrySelected = {
                country = it
                showCountryPicker = false
            },
            onDismiss = { showCountryPicker = false }
        )
    }
}

/**
 * Caption drawn above each field, padded at its start and bottom.
 */
@Composable
private fun SearchLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = DiditDimensions.spacingSM, bottom = DiditDimensions.spacingSM),
        style = DiditTypography.caption,
        color = ThemeManager.surface1
    )
}

/**
 * The decoration box draws the bordered, rounded container. The clip follows the same shape as the
 * border, so the background colour fills only inside the rounded corners.
 */
@Composable
private fun QueryField(value: String, onValueChange: (String) -> Unit, placeholder: String) {
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = DiditTypography.body.copy(color = ThemeManager.pillText),
        cursorBrush = SolidColor(ThemeManager.primary),
        singleLine = true,
        decorationBox = { inner ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(2.dp, ThemeManager.surface2, shape)
                    .clip(shape)
                    .background(ThemeManager.background)
                    .padding(DiditDimensions.spacingLG),
                contentAlignment = Alignment.CenterStart
            ) {
                // The placeholder shows only for an empty value; a value of spaces hides it. It is
                // drawn before inner() so the typed text and cursor sit on top of it.
                if (value.isEmpty()) {
                    Text(text = placeholder, color = DiditColors.gray400, style = DiditTypography.body)
                }
                inner()
            }
        }
    )
}
