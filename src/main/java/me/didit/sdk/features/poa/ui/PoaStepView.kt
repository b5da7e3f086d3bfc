package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import me.didit.sdk.features.poa.PoaCoordinator
import me.didit.sdk.features.poa.PoaScreen

/**
 * The proof-of-address step: shows the coordinator's current screen, the selection of country and
 * document type or the upload. Both screens receive the one-based position of the feature.
 */
@Composable
fun PoaStepView(
    coordinator: PoaCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    @Suppress("UNUSED_PARAMETER") onBack: () -> Unit
) {
    // The coordinator's screen flow alone decides which screen is shown.
    val screen by coordinator.currentScreen.collectAsState()

    when (screen) {
        // currentFeatureIndex is zero-based. For example, index 0 of 3 features shows as step 1 of
        // 3.
        PoaScreen.SELECT -> PoaSelectionScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose)
        PoaScreen.UPLOAD -> PoaUploadScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose)
    }
}
