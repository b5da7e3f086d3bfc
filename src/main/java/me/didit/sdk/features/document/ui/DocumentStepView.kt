/*
 * Switches on the coordinator's currentScreen flow to show the selection, camera capture or upload
 * screen. Each shown screen gets the selected country and document type read from the
 * coordinator's flows, and the capture and upload screens also share the coordinator's single
 * uploadManager. Which alternative a screen offers comes from the session's allowed capture
 * methods: camera screens offer upload only when UPLOAD is allowed, and upload screens offer
 * scanning only when CAMERA_SCAN is. Every result flows back as a coordinator call: complete,
 * navigate or didCaptureFront to move forward, and goBack, uploadInstead or scanInstead to go back
 * or switch capture method.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import me.didit.sdk.DiditSdk
import me.didit.sdk.features.document.DocumentCoordinator
import me.didit.sdk.features.document.DocumentScreen
import me.didit.sdk.models.Country
import me.didit.sdk.models.session.ImageCaptureMethod
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * The document step: shows the coordinator's current screen (selection, camera capture of a side,
 * or upload of a side) and wires each screen's actions to the coordinator.
 */
@Composable
fun DocumentStepView(
    coordinator: DocumentCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    @Suppress("UNUSED_PARAMETER") onBack: () -> Unit
) {
    // Each currentScreen emission recomposes this view and replaces the whole screen. State
    // remembered inside the screen that is replaced is dropped with it.
    val screen by coordinator.currentScreen.collectAsState()
    val selectedCountryCode by coordinator.selectedCountryCode.collectAsState()
    val selectedDocumentType by coordinator.selectedDocumentType.collectAsState()
    // Rebuilt only when the stored code changes, and null while nothing is selected; the capture
    // and upload screens take it as nullable.
    val country = remember(selectedCountryCode) { selectedCountryCode?.let { Country.from(it) } }
    // The session step data is read once and kept for the composition.
    val stepData = remember { DiditSdk.sessionStepData }
    // With no session data, or no list in it, only camera scanning counts as allowed. For example,
    // a session listing only UPLOAD gives cameraScanAllowed false, so the upload screens hide
    // their scan-instead button.
    val allowedMethods = stepData?.imageCaptureMethodsAllowed ?: listOf(ImageCaptureMethod.CAMERA_SCAN)
    val cameraScanAllowed = allowedMethods.contains(ImageCaptureMethod.CAMERA_SCAN)
    val uploadAllowed = allowedMethods.contains(ImageCaptureMethod.UPLOAD)

    when (screen) {
        DocumentScreen.SELECT -> DocumentSelectionScreen(coordinator, totalFeatures, currentFeatureIndex, onClose, modifier)
        // On the front camera screen, onNeedBack hands over to didCaptureFront. The back camera
        // screen uses the same slot only to reset the upload manager.
        DocumentScreen.FRONT_SCAN -> DocumentCaptureScreen(
            DocumentCaptureSide.FRONT, country, selectedDocumentType, coordinator.uploadManager, uploadAllowed, modifier,
            onBack = { coordinator.goBack() },
            onUploadInstead = { coordinator.uploadInstead() },
            onUploadComplete = { response -> coordinator.complete(response) },
            onAdvanced = { nextStep -> coordinator.complete(nextStep) },
            onNeedBack = { coordinator.didCaptureFront() }
        )
        // The back side has no further side to ask for, so its onNeedBack only returns the shared
        // upload manager to idle.
        DocumentScreen.BACK_SCAN -> DocumentCaptureScreen(
            DocumentCaptureSide.BACK, country, selectedDocumentType, coordinator.uploadManager, uploadAllowed, modifier,
            onBack = { coordinator.goBack() },
            onUploadInstead = { coordinator.uploadInstead() },
            onUploadComplete = { response -> coordinator.complete(response) },
            onAdvanced = { nextStep -> coordinator.complete(nextStep) },
            onNeedBack = { coordinator.uploadManager.reset() }
        )
        // The header step is shown 1-based, as on the selection screen, and the back action is
        // offered only when coordinator.canGoBack is true.
        DocumentScreen.UPLOAD_FRONT -> DocumentUploadScreen(
            DocumentUploadSide.FRONT, country, selectedDocumentType, coordinator.uploadManager,
            currentFeatureIndex + 1, totalFeatures, coordinator.canGoBack, cameraScanAllowed, onClose, modifier,
            onBack = { coordinator.goBack() },
            onScanInstead = { coordinator.scanInstead() },
            onUploadComplete = { response ->
                if (response.nextStepEnum == SessionCurrentStep.OCR_BACK) {
                    // A response that asks for the back side moves to the back upload instead of
                    // completing the document step.
                    coordinator.navigate(DocumentScreen.UPLOAD_BACK)
                } else {
                    coordinator.complete(response)
                }
            },
            onAdvanced = { nextStep ->
                if (nextStep == SessionCurrentStep.OCR_BACK) {
                    // An Advanced status carries only the session's step. A front upload found by
                    // recovery to be already taken, with the session at OCR_BACK, is still routed
                    // to the back upload here.
                    coordinator.navigate(DocumentScreen.UPLOAD_BACK)
                } else {
                    coordinator.complete(nextStep)
                }
            },
            onNeedBack = { coordinator.navigate(DocumentScreen.UPLOAD_BACK) }
        )
        // Here NoOpAction fills the last action. The front upload passes a navigation to
        // UPLOAD_BACK in the same slot.
        DocumentScreen.UPLOAD_BACK -> DocumentUploadScreen(
            DocumentUploadSide.BACK, country, selectedDocumentType, coordinator.uploadManager,
            currentFeatureIndex + 1, totalFeatures, coordinator.canGoBack, cameraScanAllowed, onClose, modifier,
            onBack = { coordinator.goBack() },
            onScanInstead = { coordinator.scanInstead() },
            onUploadComplete = { response -> coordinator.complete(response) },
            onAdvanced = { nextStep -> coordinator.complete(nextStep) },
            onNeedBack = NoOpAction.INSTANCE
        )
    }
}
