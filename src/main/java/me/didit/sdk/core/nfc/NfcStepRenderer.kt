package me.didit.sdk.core.nfc

import androidx.compose.runtime.Composable
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * Contract for the component that renders the NFC step.
 */
interface NfcStepRenderer {
    /**
     * Renders the NFC scanner UI for the current step.
     */
    @Composable
    fun Render(
        currentFeatureIndex: Int,
        totalFeatures: Int,
        onClose: (() -> Unit)?,
        onComplete: (SessionCurrentStep) -> Unit
    )
}
