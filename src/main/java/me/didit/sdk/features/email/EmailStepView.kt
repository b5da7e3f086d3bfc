package me.didit.sdk.features.email

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import me.didit.sdk.features.email.ui.EmailVerificationView
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * The email verification step: a remembered [EmailCoordinator] that reports to the flow through
 * [onComplete] (the step the session moved to) or [onResponse] (the check's answer), shown by
 * [EmailVerificationView].
 */
@Composable
internal fun EmailStepView(
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onComplete: (SessionCurrentStep) -> Unit,
    onResponse: (NextStepResponse) -> Unit,
    onBack: () -> Unit,
) {
    // Remembered without keys: one coordinator is kept across recompositions, and a new one is
    // made when the step is composed again.
    val coordinator = remember { EmailCoordinator() }

    // Keyed on Unit: the callbacks are handed over and the prefill read once, on first composition.
    LaunchedEffect(Unit) {
        // Set only once, so callbacks that change on later recompositions do not reach the
        // coordinator.
        coordinator.onComplete = onComplete
        coordinator.onResponse = onResponse
        coordinator.start()
    }

    // Stops the resend countdown when the step leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            coordinator.cleanup()
        }
    }

    EmailVerificationView(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex,
        onClose = onClose,
        onBack = onBack,
    )
}
