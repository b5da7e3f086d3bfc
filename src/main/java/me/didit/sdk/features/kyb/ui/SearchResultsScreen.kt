/*
 * Shows the companies found by a business-registry search, lets the user pick one, and hands the
 * choice to KybCoordinator. All data comes from the coordinator's state flows (response, loading
 * flag, error, query, country); only the highlighted company is held locally. While the response
 * is not yet resolved, a polling loop asks the coordinator for status every few seconds until a
 * resolved result comes back. From here the user can go back to the search form, switch to manual
 * entry, or confirm the selected company, which runs the coordinator's suspend selection call.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.didit.sdk.R
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.KybScreen
import me.didit.sdk.features.kyb.components.CompanyCard
import me.didit.sdk.models.kyb.KybCompanySearchResult
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SearchResultsScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null
) {
    val response by coordinator.searchResponse.collectAsState()
    val isLoading by coordinator.isLoading.collectAsState()
    val error by coordinator.errorMessage.collectAsState()
    val query by coordinator.searchQuery.collectAsState()
    val country by coordinator.searchCountry.collectAsState()
    // Kept only in this composable, so the choice is lost if the screen leaves composition; it
    // resets to null, which disables the confirm button.
    var selectedCompany by remember { mutableStateOf<KybCompanySearchResult?>(null) }
    val companies = response?.companies ?: emptyList()
    // A missing response counts as unresolved, so the placeholder caption shows and polling
    // starts.
    val searchResolved = response?.searchResolved ?: false
    val scope = rememberCoroutineScope()

    // MARK: - Poll for search results if not yet resolved
    LaunchedEffect(searchResolved) {
        if (!searchResolved) {
            // First poll comes 3000 ms after entry, then every 3000 ms plus the time each call
            // takes (e.g. calls at about 3 s, 6 s, 9 s).
            delay(3000)
            while (true) {
                val updated = coordinator.pollSearchStatus()
                // A null result or one still unresolved keeps the loop going; only an explicit
                // true ends it.
                if (updated?.searchResolved == true) break
                delay(3000)
            }
        }
    }

    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = DiditDimensions.spacingXL)
    ) {
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onBack = { coordinator.goBackToSearch() },
            onClose = onClose
        )

        Spacer(Modifier.height(DiditDimensions.spacingXL))

        Text(
            text = stringResource(R.string.kyb_results_title),
            style = DiditTypography.title,
            color = ThemeManager.primary
        )

        Spacer(Modifier.height(DiditDimensions.spacingSM))

        Text(
            text = stringResource(R.string.kyb_results_description, query),
            style = DiditTypography.body,
            color = ThemeManager.secondary
        )

        // Shown only while results may still grow, so a partial or empty list is not read as
        // final.
        if (!searchResolved) {
            Spacer(Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = stringResource(R.string.kyb_results_still_searching),
                style = DiditTypography.caption,
                color = ThemeManager.surface1
            )
        }

        Spacer(Modifier.height(DiditDimensions.spacingLG))

        // The empty-state message needs both conditions; while unresolved with no companies, an
        // empty list is shown under the still-searching caption instead.
        if (companies.isEmpty() && searchResolved) {
            Column(
                modifier = Modifier.fillMaxWidth().weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    text = stringResource(R.string.kyb_results_empty),
                    style = DiditTypography.headline,
                    color = ThemeManager.primary,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(DiditDimensions.spacingSM))
                Text(
                    text = stringResource(R.string.kyb_results_empty_description),
                    style = DiditTypography.body,
                    color = ThemeManager.secondary,
                    textAlign = TextAlign.Center
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
            ) {
                items(companies) { company ->
                    CompanyCard(
                        company = company,
                        isSelected = selectedCompany?.kybResponseId == company.kybResponseId,
                        onClick = { selectedCompany = company },
                        searchCountryCode = country
                    )
                }
            }
        }

        // Shown under the list whenever the coordinator holds a message, including one from a
        // failed poll or selection.
        error?.let {
            Spacer(Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = it,
                style = DiditTypography.smallCaption,
                color = Color(0xFFE53E3E)
            )
        }

        ButtonSeparator()

        // FlowRow lets the manual-entry link wrap onto its own line on narrow screens rather than
        // being clipped.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = "${stringResource(R.string.kyb_results_didnt_find)} ",
                fontSize = 14.sp,
                color = ThemeManager.surface1
            )
            Text(
                text = stringResource(R.string.kyb_results_manual_entry),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                textDecoration = TextDecoration.Underline,
                color = ThemeManager.panel,
                modifier = Modifier.clickable {
                    // Switches the KYB flow to the manual entry form instead of picking from these
                    // results.
                    coordinator.navigateTo(KybScreen.MANUAL_ENTRY)
                }
            )
        }

        Spacer(Modifier.height(DiditDimensions.spacingMD))

        PrimaryButton(
            text = stringResource(R.string.kyb_results_check_button),
            enabled = selectedCompany != null && !isLoading,
            isLoading = isLoading,
            onClick = {
                selectedCompany?.let { company ->
                    scope.launch { coordinator.selectCompany(company) }
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(DiditDimensions.spacingMD))

        PoweredByView(modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(DiditDimensions.spacingSM))
    }
}
