package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.KybScreen

/**
 * Dispatcher for KYB screens: observes the coordinator's current screen and renders exactly one.
 *
 * `currentFeatureIndex` is the 0-based position of KYB in the overall flow and `totalFeatures`
 * the number of features; each screen gets the 1-based position.
 */
@Composable
fun KybStepView(
    coordinator: KybCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null
) {
    // Collected as Compose state, so a screen change in the coordinator recomposes this view and
    // swaps the screen shown.
    val currentScreen by coordinator.currentScreen.collectAsState()
    // The screen receives a 1-based step number, e.g. index 0 of 3 features shows step 1 of 3.
    val currentStep = currentFeatureIndex + 1
    // Every screen gets the same step and total, so the header shows one step for the whole KYB
    // flow.
    when (currentScreen) {
        KybScreen.SEARCH -> CompanySearchScreen(coordinator, currentStep, totalFeatures, onClose)
        KybScreen.RESULTS -> SearchResultsScreen(coordinator, currentStep, totalFeatures, onClose)
        KybScreen.CONFIRMATION -> CompanyConfirmationScreen(coordinator, currentStep, totalFeatures, onClose)
        KybScreen.MANUAL_ENTRY -> ManualEntryScreen(coordinator, currentStep, totalFeatures, onClose)
        // ProcessingScreen ignores the coordinator it receives; the argument keeps the call in the
        // same form as the others.
        KybScreen.PROCESSING -> ProcessingScreen(coordinator, currentStep, totalFeatures, onClose)
        KybScreen.DOCUMENTS -> DocumentUploadScreen(coordinator, currentStep, totalFeatures, onClose)
        KybScreen.KEY_PEOPLE_CONFIRMATION -> KeyPeopleConfirmationScreen(coordinator, currentStep, totalFeatures, onClose)
        // SENDING_LINKS renders the associated-parties screen, the same one ASSOCIATED_PARTIES uses.
        KybScreen.SENDING_LINKS -> AssociatedPartiesScreen(coordinator, currentStep, totalFeatures, onClose)
        KybScreen.ASSOCIATED_PARTIES -> AssociatedPartiesScreen(coordinator, currentStep, totalFeatures, onClose)
    }
}
