/*
 * Lets the user pick one image for a document side with the system photo picker, previews it, and
 * uploads it through the shared DocumentUploadManager. The picked bytes, the decoded preview and a
 * read-error flag are local state keyed on the side, while progress and the result come back
 * through the manager's uploadStatus flow. A LaunchedEffect on that status turns Success or
 * Advanced into one of the caller's callbacks and resets the manager to idle first. An error shown
 * on screen comes either from the manager's Error state or from a picked file that could not be
 * decoded.
 */
package me.didit.sdk.features.document.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.launch
import me.didit.sdk.R
import me.didit.sdk.core.network.EventService
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.document.components.DocumentUploadCard
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.document.components.SelectedCountryBadge
import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.features.document.upload.UploadStatusState
import me.didit.sdk.models.Country
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Upload of one document side from the device's photos, instead of the camera: pick, check the
 * preview, send. The front of a two-sided document then asks for its back.
 */
@Composable
fun DocumentUploadScreen(
    side: DocumentUploadSide,
    selectedCountry: Country?,
    selectedDocumentType: DocumentType?,
    uploadManager: DocumentUploadManager,
    currentStep: Int,
    totalSteps: Int,
    canGoBack: Boolean,
    includesScan: Boolean,
    onClose: (() -> Unit)?,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onScanInstead: () -> Unit,
    onUploadComplete: (NextStepResponse) -> Unit,
    onAdvanced: (SessionCurrentStep) -> Unit,
    onNeedBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uploadStatus by uploadManager.uploadStatus.collectAsState()
    // Keyed on side: when this composable switches from the front to the back, the preview, bytes
    // and read error start empty instead of carrying over the front's image.
    var selectedImage by remember(side) { mutableStateOf<Bitmap?>(null) }
    var selectedData by remember(side) { mutableStateOf<ByteArray?>(null) }
    var readError by remember(side) { mutableStateOf(false) }

    // A null uri means the picker was dismissed without a choice, and the current selection is
    // kept as it is.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The manager is reset first, so an Error left from an earlier attempt is no longer shown
        // for the newly picked file.
        uploadManager.reset()
        // A failed open, a null stream or an exception while reading all give null bytes, which
        // then set readError.
        val bytes = runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
        // Decoding checks that the bytes form an image the device can render. The bitmap is used
        // only as the preview, and readError is true exactly when it is null.
        val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        readError = bitmap == null
        if (bytes != null && bitmap != null) {
            // The prepared bytes, not the picked file, are what the upload button later sends and
            // what the event reports and hashes.
            val prepared = ImageProcessor.processForUpload(bytes)
            selectedImage = bitmap
            selectedData = prepared
            // Reported at pick time, before any upload is attempted; the first argument tells
            // whether this is the front side.
            EventService.documentUploaded(side == DocumentUploadSide.FRONT, prepared, EventService.sha256Hash(prepared))
        }
    }

    // An accepted front of a two-sided document goes on to its back; anything else ends the side.
    LaunchedEffect(uploadStatus) {
        // Both handled branches reset the manager before calling out, so the shared manager is
        // back at Idle for the next side or screen instead of holding a finished state.
        when (val status = uploadStatus) {
            is UploadStatusState.Success -> {
                uploadManager.reset()
                // Only the front side checks for OCR_BACK. A one-sided document's front answer
                // names another step and goes to onUploadComplete, while a two-sided one names
                // OCR_BACK and goes to onNeedBack.
                if (side == DocumentUploadSide.FRONT && status.response.nextStepEnum == SessionCurrentStep.OCR_BACK) {
                    onNeedBack()
                } else {
                    onUploadComplete(status.response)
                }
            }
            is UploadStatusState.Advanced -> {
                uploadManager.reset()
                // Advanced means the post failed but the session was found on another step, so
                // only that step is passed on.
                onAdvanced(status.nextStep)
            }
            else -> Unit
        }
    }

    ScreenContainer(modifier = modifier) {
        // onBack is passed only when canGoBack is true; otherwise null is given for it.
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onBack = if (canGoBack) onBack else null,
            onClose = onClose
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.padding(top = DiditDimensions.spacingSM))
            Text(stringResource(side.titleResId), style = DiditTypography.title, color = ThemeManager.primary, textAlign = TextAlign.Center)
            selectedCountry?.let { SelectedCountryBadge(country = it) }
            selectedDocumentType?.let {
                Text(stringResource(it.stringResId), style = DiditTypography.body, color = ThemeManager.secondary)
            }
            // The spinner follows the manager's status. Removing the image clears both the preview
            // and the bytes, which disables the upload button, and also resets the manager.
            DocumentUploadCard(
                title = stringResource(side.takePhotoResId),
                uploadButtonText = stringResource(R.string.document_choose_from_device),
                allowedTypesText = stringResource(R.string.document_upload_allowed_types),
                selectedImage = selectedImage,
                selectedFileType = selectedImage?.let { FileTypeCategory.IMAGE },
                isLoading = uploadStatus.isLoading,
                onUploadClick = { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                onRemoveClick = {
                    selectedImage = null
                    selectedData = null
                    uploadManager.reset()
                }
            )
            // When both apply, the manager's error message takes precedence over the local
            // unreadable-file message.
            val error = (uploadStatus as? UploadStatusState.Error)?.message
                ?: if (readError) stringResource(R.string.document_upload_unreadable) else null
            error?.let { Text(it, style = DiditTypography.body, color = DiditColors.error, textAlign = TextAlign.Center) }
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
        ) {
            // The guards match the enabled condition, and the data is sent as image/jpeg whatever
            // file was picked. The upload runs in the composition's coroutine scope, so it is
            // cancelled if this screen leaves composition.
            PrimaryButton(
                text = stringResource(R.string.document_upload_button),
                onClick = {
                    val data = selectedData ?: return@PrimaryButton
                    val type = selectedDocumentType ?: return@PrimaryButton
                    val country = selectedCountry ?: return@PrimaryButton
                    scope.launch { uploadManager.uploadFile(data, "image/jpeg", type, country.code, side) }
                },
                enabled = selectedData != null && selectedDocumentType != null && selectedCountry != null,
                isLoading = uploadStatus.isLoading
            )
            // The scan-instead button is shown only when the caller reports that camera scanning
            // is allowed.
            if (includesScan) {
                SecondaryButton(text = stringResource(R.string.document_scan_instead), onClick = onScanInstead)
            }
        }
    }
}
