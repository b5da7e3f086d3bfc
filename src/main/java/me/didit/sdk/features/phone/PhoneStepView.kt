/*
 * Composable for the phone verification step: it keeps one PhoneCoordinator while in composition,
 * wires the callbacks in and starts it once, cleans it up on exit, and passes it to the view that
 * renders the step.
 */
package me.didit.sdk.features.phone

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import me.didit.sdk.features.phone.ui.PhoneVerificationView
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep

@Composable
internal fun PhoneStepView(
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onComplete: (SessionCurrentStep) -> Unit,
    onResponse: ((NextStepResponse) -> Unit)? = null,
    onBack: () -> Unit,
) {
    // remember keeps the same coordinator across recompositions, so its state survives redraws.
    val coordinator = remember { PhoneCoordinator() }

    // Keyed on Unit, this runs only on first composition, setting both callbacks before start is
    // called.
    LaunchedEffect(Unit) {
        coordinator.setOnComplete(onComplete)
        coordinator.setOnResponse(onResponse)
        coordinator.start()
    }

    DisposableEffect(Unit) {
        onDispose {
            coordinator.cleanup()
        }
    }

    PhoneVerificationView(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex,
        onClose = onClose,
        onBack = onBack,
    )
}
