/*
 * Lets the user pick a proof-of-address file, check it, and upload it. Images come from the photo
 * picker, and PDFs or images come from the document picker. Accepted bytes, their MIME type and an
 * icon category are held in local Compose state until Confirm hands them to the coordinator's
 * upload manager. The manager's status flow drives the inline status row, the button set, and the
 * call to coordinator.complete on Success or Advanced. A password-protected PDF opens a modal
 * either at pick time or when the manager raises needsPassword. The entered password is kept and
 * sent with the next Confirm.
 */
package me.didit.sdk.features.poa.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.net.Uri

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import me.didit.sdk.R
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.document.components.DocumentUploadCard
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.document.components.SelectedCountryBadge
import me.didit.sdk.features.document.components.SelectedPoaDocumentBadge
import me.didit.sdk.features.document.upload.UploadStatusState
import me.didit.sdk.features.poa.PoaCoordinator
import me.didit.sdk.models.Country
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SdkAlertDialog
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Main screen for uploading Proof of Address documents.
 *
 * Allows users to:
 * - Upload image or PDF from device gallery/files
 * - View upload status and results
 *
 * After successful upload, calls [PoaCoordinator.complete] to advance
 * to the next step in the session workflow.
 *
 * Also handles:
 * - Password-protected PDF detection and modal
 * - File type icons (PDF, TIFF)
 * - Validation error alerts
 */
@Composable
fun PoaUploadScreen(
    coordinator: PoaCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The context is captured here because the picker callbacks run outside composition and still
    // need contentResolver and getString.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uploadManager = coordinator.uploadManager

    // Collect state
    val uploadStatus by uploadManager.uploadStatus.collectAsState()
    // Both the document type and the raw country code are passed unchanged to uploadPoa on
    // Confirm; only the country code is converted for display.
    val selectedDocType by coordinator.selectedDocumentType.collectAsState()
    val selectedCountryCode by coordinator.selectedCountryCode.collectAsState()

    // Keyed on the code, so Country.from runs again only when the code changes; a null code gives
    // a null country and hides its badge.
    val country = remember(selectedCountryCode) {
        selectedCountryCode?.let { Country.from(it) }
    }

    // selectedImage is only the preview, while selectedImageData holds the bytes that are
    // uploaded. A PDF has a null preview and still counts as selected through its file category.
    var selectedImage by remember { mutableStateOf<Bitmap?>(null) }
    var selectedImageData by remember { mutableStateOf<ByteArray?>(null) }
    var selectedMimeType by remember { mutableStateOf<String?>(null) }
    var selectedFileType by remember { mutableStateOf<FileTypeCategory?>(null) }
    var showImagePicker by remember { mutableStateOf(false) }
    // The validation helpers fill these two through their setMessage callback, as in (msg, true),
    // which opens the error dialog.
    var showValidationError by remember { mutableStateOf(false) }
    var validationErrorMessage by remember { mutableStateOf("") }

    // PDF Password modal state
    var showPdfPasswordModal by remember { mutableStateOf(false) }
    // Holds a just-picked encrypted PDF until a password is entered; while parked here the bytes
    // are not in selectedImageData, so no Confirm button appears.
    var pendingPdfData by remember { mutableStateOf<ByteArray?>(null) }
    // Sent as the password argument of uploadPoa; it is null for unprotected files and is cleared
    // by clearSelection and by either way of closing the modal.
    var pendingPdfPassword by remember { mutableStateOf<String?>(null) }
    // True when the modal was opened because the manager reported needsPassword rather than by
    // local detection; combined with isIncorrectPassword it picks the error subtitle.
    var isApiPasswordError by remember { mutableStateOf(false) }
    var passwordFieldValue by remember { mutableStateOf("") }

    // Password state from upload manager
    val needsPassword by uploadManager.needsPassword.collectAsState()
    // Read only inside the password modal, and only matters while isApiPasswordError is also true.
    val isIncorrectPassword by uploadManager.isIncorrectPassword.collectAsState()

    // Drops the picked file and resets the upload state
    fun clearSelection() {
        // pendingPdfData and the modal flags are not touched here; the modal's own handlers clear
        // them.
        selectedImage = null
        selectedImageData = null
        selectedMimeType = null
        selectedFileType = null
        pendingPdfPassword = null
        uploadManager.reset()
    }

    // Photo picker (for images)
    val photoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri: Uri? ->
            uri?.let {
                // Any exception while opening, decoding, validating or compressing ends in the
                // generic processing-image dialog plus a log line.
                try {
                    // If the resolver returns a null stream, the use block is skipped and the pick
                    // is dropped without a message.
                    context.contentResolver.openInputStream(it)?.use { inputStream ->
                        val bitmap = BitmapFactory.decodeStream(inputStream)
                        // An undecodable stream gives a null bitmap, and the pick is then ignored
                        // without a dialog. On a failed check, validateImage has already set the
                        // message.
                        if (bitmap != null && validateImage(context, bitmap) { msg, show ->
                                validationErrorMessage = msg; showValidationError = show
                            }) {
                            // Runs only after validation passes, so a rejected pick leaves the
                            // previous selection and upload status as they were.
                            uploadManager.reset()
                            selectedImage = bitmap
                            // The bytes are re-encoded, so the MIME type below is JPEG whatever
                            // format was picked. A null result opens the processing-error dialog
                            // instead.
                            val compressed = ImageProcessor.compressForFileUpload(bitmap)
                            if (compressed != null) {
                                selectedImageData = compressed
                                selectedMimeType = "image/jpeg"
                                selectedFileType = FileTypeCategory.IMAGE
                            } else {
                                val processingError = context.getString(R.string.upload_error_processing_image)
                                validationErrorMessage = processingError
                                showValidationError = true
                            }
                        }
                    }
                } catch (e: Exception) {
                    SdkLogger.e("PoaUploadScreen", "Photo picker error: ${e.message}")
                    val errorMsg = context.getString(R.string.upload_error_processing_image)
                    validationErrorMessage = errorMsg
                    showValidationError = true
                }
            }
        }
    )

    // Document picker (for images and PDFs)
    val documentPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = { uri: Uri? ->
            uri?.let {
                try {
                    // The type comes from the resolver and may be null; a null type matches
                    // neither branch below, so nothing happens.
                    val mimeType = context.contentResolver.getType(it)
                    // The whole file is read into memory before any size check, because both the
                    // size limits and the decoder work on the byte array.
                    context.contentResolver.openInputStream(it)?.use { inputStream ->
                        val bytes = inputStream.readBytes()

                        // PDFs are checked on raw byte size only; they are never decoded or
                        // re-encoded.
                        if (mimeType == "application/pdf") {
                            // File size validation for PDF
                            if (!validateFileData(context, bytes) { msg, show ->
                                    validationErrorMessage = msg; showValidationError = show
                                }) {
                                // Leaves the uri?.let lambda, so a PDF that is too large changes
                                // no selection state and does not reset the manager.
                                return@let
                            }

                            uploadManager.reset()

                            // Check if PDF is encrypted
                            val isEncrypted = isPdfEncrypted(context, it)

                            // An encrypted PDF is parked in pendingPdfData with a fresh modal
                            // showing the normal subtitle. Its bytes enter the selection only
                            // after Unlock.
                            if (isEncrypted) {
                                pendingPdfData = bytes
                                isApiPasswordError = false
                                passwordFieldValue = ""
                                showPdfPasswordModal = true
                            } else {
                                // No preview bitmap exists for a PDF, so the PDF category supplies
                                // the card's icon and, through shouldShowIcon, the hasSelection
                                // check.
                                selectedImage = null
                                selectedImageData = bytes
                                selectedMimeType = mimeType
                                selectedFileType = FileTypeCategory.PDF
                            }
                        } else if (mimeType?.startsWith("image/") == true) {
                            // Returns null for any format the platform decoder cannot read.
                            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            // The platform decoder reads no TIFF, so a TIFF without a bitmap is
                            // checked by its file size alone.
                            val isValid = if (bitmap == null) {
                                // Because of the && short-circuit, a non-TIFF image that fails to
                                // decode gives false without calling any helper, so it is dropped
                                // without a dialog.
                                mimeType == "image/tiff" && validateFileData(context, bytes) { msg, show ->
                                    validationErrorMessage = msg; showValidationError = show
                                }
                            } else validateImage(context, bitmap) { msg, show ->
                                validationErrorMessage = msg; showValidationError = show
                            }
                            // For a type other than TIFF this is true only when a bitmap decoded
                            // and passed validateImage, so the compression branch below always has
                            // a decoded bitmap.
                            if (isValid) {
                                uploadManager.reset()

                                // For a TIFF this may be null, and the card then relies on the
                                // TIFF category icon.
                                selectedImage = bitmap
                                // TIFF bytes are uploaded as picked, not re-encoded, so the TIFF
                                // icon category is kept. A decoded bitmap is still stored for
                                // the preview.
                                if (mimeType == "image/tiff") {
                                    // The original TIFF bytes and MIME type are kept, so their
                                    // size was checked by validateFileData or by validateImage's
                                    // JPEG measure, not by a re-encoded copy.
                                    selectedImageData = bytes
                                    selectedMimeType = mimeType
                                    selectedFileType = FileTypeCategory.TIFF
                                } else {
                                    // Any other image, such as a PNG, is re-encoded to JPEG the
                                    // same way as a photo-picker result.
                                    val compressed = ImageProcessor.compressForFileUpload(bitmap)
                                    if (compressed != null) {
                                        selectedImageData = compressed
                                        selectedMimeType = "image/jpeg"
                                        selectedFileType = FileTypeCategory.IMAGE
                                    } else {
                                        val processingError = context.getString(R.string.upload_error_processing_image)
                                        validationErrorMessage = processingError
                                        showValidationError = true
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Shares the photo picker's generic message, so a PDF read failure also shows
                    // the image-processing text.
                    SdkLogger.e("PoaUploadScreen", "Document picker error: ${e.message}")
                    val errorMsg = context.getString(R.string.upload_error_processing_image)
                    validationErrorMessage = errorMsg
                    showValidationError = true
                }
            }
        }
    )

    // For example, a decoded JPEG counts through its bitmap, while an unencrypted PDF with a null
    // bitmap counts only if FileTypeCategory.PDF reports shouldShowIcon.
    val hasSelection = selectedImage != null || (selectedFileType?.shouldShowIcon == true)

    // Handle status changes
    LaunchedEffect(uploadStatus) {
        // Runs again for each new status value. The explicit casts are needed because a delegated
        // property cannot be smart-cast inside the branch.
        when (uploadStatus) {
            is UploadStatusState.Success -> {
                // The manager is reset before the result is passed on. complete gets the response
                // for Success and the next step for Advanced.
                uploadManager.reset()
                coordinator.complete((uploadStatus as UploadStatusState.Success).response)
            }
            is UploadStatusState.Advanced -> {
                uploadManager.reset()
                coordinator.complete((uploadStatus as UploadStatusState.Advanced).nextStep)
            }
            else -> {}
        }
    }

    // Handle password needed
    LaunchedEffect(needsPassword) {
        // Here the PDF is already in selectedImageData, since Unlock cleared pendingPdfData, so
        // the modal's confirm falls back to those bytes and stores only the new password.
        if (needsPassword) {
            isApiPasswordError = true
            passwordFieldValue = ""
            showPdfPasswordModal = true
            // Reset needsPassword after showing modal
            uploadManager.resetPasswordState()
        }
    }

    // The scrolling column below takes weight(1f), which keeps the button column below it on
    // screen.
    ScreenContainer(modifier = modifier) {
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onBack = if (coordinator.canGoBack) { { coordinator.back() } } else null,
            onClose = onClose
        )

        // The weight gives this scrollable content the height left over after the header and the
        // button column.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(DiditDimensions.spacingLG)
        ) {
            // Title
            Text(
                text = stringResource(R.string.poa_upload_title),
                style = DiditTypography.title,
                color = ThemeManager.primary
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            // Subtitle
            Text(
                text = stringResource(R.string.poa_upload_subtitle),
                style = DiditTypography.body,
                color = ThemeManager.secondary
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // Country and document type badges on the same row
            if (country != null || selectedDocType != null) {
                // IntrinsicSize.Max plus weight(1f) on each badge gives both badges the same
                // height and half the width each, or the full width when only one is present.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Max),
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD)
                ) {
                    country?.let { c ->
                        SelectedCountryBadge(
                            country = c,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    selectedDocType?.let { docType ->
                        SelectedPoaDocumentBadge(
                            documentType = docType,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }

                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
            }

            // Info note about age requirement
            InfoNote(text = stringResource(R.string.poa_requirement_age))

            // The requirement note sits between the badges and the upload card whether or not any
            // badge is shown.
            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // Document upload card
            DocumentUploadCard(
                title = stringResource(R.string.feature_proof_of_address),
                uploadButtonText = stringResource(R.string.document_choose_from_device),
                allowedTypesText = stringResource(R.string.poa_allowed_types),
                selectedImage = selectedImage,
                selectedFileType = selectedFileType,
                isLoading = uploadStatus.isLoading,
                onUploadClick = { showImagePicker = true },
                onRemoveClick = { clearSelection() }
            )

            // The status row below shows a spinner pill while uploading or processing and the
            // error message on failure.
            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

            // Status UI
            PoaInlineStatusView(status = uploadStatus)
        }

        // Buttons
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ButtonSeparator()

            // Branch order matters: loading hides all buttons, and an error wins over a selection,
            // so after a failed upload only Try again shows, and it clears the selection.
            when {
                uploadStatus.isLoading -> {
                    // Loading - no buttons
                }

                uploadStatus.isError -> {
                    PrimaryButton(
                        text = stringResource(R.string.common_try_again),
                        onClick = { clearSelection() }
                    )
                }

                // Cancel clears the selection; Confirm starts the upload with the stored bytes.
                hasSelection -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                    ) {
                        SecondaryButton(
                            text = stringResource(R.string.common_cancel),
                            onClick = { clearSelection() },
                            modifier = Modifier.weight(1f)
                        )

                        PrimaryButton(
                            text = stringResource(R.string.document_confirm),
                            onClick = {
                                scope.launch {
                                    // When no bytes are stored the tap does nothing. A missing
                                    // MIME type falls back to JPEG, and pendingPdfPassword is null
                                    // unless the modal's Unlock set it.
                                    selectedImageData?.let { data ->
                                        uploadManager.uploadPoa(
                                            fileData = data,
                                            mimeType = selectedMimeType ?: "image/jpeg",
                                            documentType = selectedDocType,
                                            countryCode = selectedCountryCode,
                                            password = pendingPdfPassword
                                        )
                                    }
                                }
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }

                else -> {
                    // With nothing selected, the same chooser dialog opens as from the upload
                    // card.
                    PrimaryButton(
                        text = stringResource(R.string.poa_upload_button),
                        onClick = { showImagePicker = true }
                    )
                }
            }

            // The attribution view stays in the bottom column in every branch above, including
            // while loading.
            PoweredByView()
        }
    }

    // Image picker dialog
    if (showImagePicker) {
        // The confirm slot opens the photo library for images only, and the dismiss slot opens the
        // file picker for PDFs and any image type. Tapping outside only closes the dialog.
        SdkAlertDialog(
            onDismissRequest = { showImagePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    showImagePicker = false
                    photoPickerLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                }) {
                    // The photo-library path never sees PDFs, so only the file path can reach the
                    // PDF password flow.
                    Text(stringResource(R.string.document_photo_library))
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showImagePicker = false
                    documentPickerLauncher.launch(arrayOf("application/pdf", "image/*"))
                }) {
                    Text(stringResource(R.string.document_files))
                }
            },
            title = { Text(text = stringResource(R.string.document_choose_from_device)) }
        )
    }

    // Validation error alert
    if (showValidationError) {
        // Shows whichever message was last stored in validationErrorMessage by a helper or a
        // picker error path.
        SdkAlertDialog(
            onDismissRequest = { showValidationError = false },
            confirmButton = {
                TextButton(onClick = { showValidationError = false }) {
                    Text(stringResource(R.string.common_ok))
                }
            },
            title = { Text(stringResource(R.string.error_title)) },
            text = { Text(validationErrorMessage) }
        )
    }

    // PDF Password modal
    if (showPdfPasswordModal) {
        // Dismissing by either route drops the parked PDF and any stored password but leaves an
        // existing selection in place.
        SdkAlertDialog(
            onDismissRequest = {
                showPdfPasswordModal = false
                pendingPdfData = null
                pendingPdfPassword = null
                isApiPasswordError = false
                passwordFieldValue = ""
            },
            title = { Text(stringResource(R.string.pdf_password_modal_title)) },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
                ) {
                    // Subtitle: normal or error message
                    Text(
                        text = if (isApiPasswordError && isIncorrectPassword) {
                            // The incorrect-password text appears only when the manager flagged
                            // needsPassword and also reports an incorrect password; local
                            // detection always shows the normal subtitle.
                            stringResource(R.string.pdf_password_incorrect)
                        } else {
                            stringResource(R.string.pdf_password_subtitle)
                        },
                        style = DiditTypography.body,
                        color = if (isApiPasswordError && isIncorrectPassword) {
                            DiditColors.error
                        } else {
                            ThemeManager.secondary
                        }
                    )

                    // Password text field
                    TextField(
                        value = passwordFieldValue,
                        onValueChange = { passwordFieldValue = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(stringResource(R.string.pdf_password_placeholder)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val data = pendingPdfData ?: selectedImageData
                        if (data != null && passwordFieldValue.isNotEmpty()) {
                            // Data is the parked PDF on a first unlock, or the already selected
                            // PDF after a needsPassword retry. An empty field is blocked both here
                            // and by enabled.
                            showPdfPasswordModal = false
                            pendingPdfPassword = passwordFieldValue
                            isApiPasswordError = false
                            // Moves the bytes into the selection as a PDF, which makes
                            // hasSelection true and shows Confirm. The upload itself waits for the
                            // user to tap Confirm.
                            scope.launch {
                                // Keep the protected PDF for upload; the password travels separately
                                selectedImage = null
                                selectedImageData = data
                                selectedMimeType = "application/pdf"
                                selectedFileType = FileTypeCategory.PDF
                                passwordFieldValue = ""
                                pendingPdfData = null
                            }
                        }
                    },
                    enabled = passwordFieldValue.isNotEmpty()
                ) {
                    Text(stringResource(R.string.pdf_password_unlock))
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showPdfPasswordModal = false
                    pendingPdfData = null
                    pendingPdfPassword = null
                    isApiPasswordError = false
                    passwordFieldValue = ""
                }) {
                    // Cancel clears the same fields as tapping outside the dialog.
                    Text(stringResource(R.string.common_cancel))
                }
            }
        )
    }
}

/**
 * Maps an upload status to inline UI. Uploading and Processing draw the same text-and-spinner
 * pill, Error draws a tinted row with its message, and every other state draws nothing.
 */
@Composable
private fun PoaInlineStatusView(
    status: UploadStatusState,
    modifier: Modifier = Modifier,
) {
    // Each branch returns its own layout, so the caller's modifier applies only to the outer row
    // of whichever state is shown.
    when (status) {
        is UploadStatusState.Uploading -> {
            Row(
                modifier = modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                Row(
                    modifier = Modifier
                        .background(ThemeManager.surface2, RoundedCornerShape(DiditDimensions.radiusLarge))
                        .padding(horizontal = DiditDimensions.spacingLG, vertical = DiditDimensions.spacingSM),
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.poa_processing_document),
                        style = DiditTypography.body,
                        color = ThemeManager.primary
                    )
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = ThemeManager.primary,
                        strokeWidth = 2.dp
                    )
                }
            }
        }

        is UploadStatusState.Processing -> {
            Row(
                modifier = modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                Row(
                    modifier = Modifier
                        .background(ThemeManager.surface2, RoundedCornerShape(DiditDimensions.radiusLarge))
                        .padding(horizontal = DiditDimensions.spacingLG, vertical = DiditDimensions.spacingSM),
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.poa_processing_document),
                        style = DiditTypography.body,
                        color = ThemeManager.primary
                    )
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = ThemeManager.primary,
                        strokeWidth = 2.dp
                    )
                }
            }
        }

        is UploadStatusState.Error -> {
            // The background is red at 10% alpha behind the icon and the message, which fills the
            // remaining width through weight(1f).
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .background(
                        Color.Red.copy(alpha = 0.1f),
                        RoundedCornerShape(DiditDimensions.radiusMedium)
                    )
                    .padding(DiditDimensions.spacingMD),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
            ) {
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = DiditColors.error
                )

                Text(
                    text = status.message,
                    style = DiditTypography.body,
                    color = DiditColors.error,
                    textAlign = TextAlign.Start,
                    modifier = Modifier.weight(1f)
                )
            }
        }

        else -> {}
    }
}

/**
 * Runs the checks in order and stops at the first failure, passing (message, true) to setMessage
 * and returning false. The dimension check comes first, so a small image is rejected before any
 * JPEG is encoded.
 */
private fun validateImage(
    context: Context,
    bitmap: Bitmap,
    setMessage: (String, Boolean) -> Unit
): Boolean {
    // 1. Minimum dimension check
    if (!ImageProcessor.isImageDimensionsValid(bitmap)) {
        val msg = context.getString(R.string.upload_error_image_too_small)
        setMessage(msg, true)
        return false
    }

    // 2. Size limit of the SDK-generated JPEG
    // We compress with 100% quality to measure the worst case size
    val previewJpeg = ImageProcessor.compressToJpeg(bitmap, 100)
    // The pair's first value is the pass flag and its second is the figure shown in the message.
    // This call passes false, while validateFileData passes true for raw bytes.
    val sdkValidation = ImageProcessor.isPoaFileSizeValid(previewJpeg, false)
    
    if (!sdkValidation.first) {
        val mb = sdkValidation.second
        // The size figure from the pair fills the too-large message's placeholder.
        val msg = context.getString(R.string.upload_error_file_too_large_with_size, mb)
        setMessage(msg, true)
        return false
    }

    return true
}

/**
 * Used for PDFs and for TIFFs the platform cannot decode, so it checks the picked bytes exactly as
 * they will be uploaded.
 */
private fun validateFileData(
    context: Context,
    bytes: ByteArray,
    setMessage: (String, Boolean) -> Unit
): Boolean {
    // PDF/File size limit
    val resultValidation = ImageProcessor.isPoaFileSizeValid(bytes, true)
    if (!resultValidation.first) {
        val mb = resultValidation.second
        val msg = context.getString(R.string.upload_error_file_too_large_with_size, mb)
        setMessage(msg, true)
        return false
    }
    return true
}

/**
 * Detects if a PDF is password-protected by trying to open it without a password.
 * If opening fails due to encryption, the PDF is encrypted.
 */
private fun isPdfEncrypted(context: Context, uri: Uri): Boolean {
    // A null descriptor returns false, and any exception other than SecurityException, such as a
    // malformed file, also returns false, so that PDF is handled as unencrypted.
    return try {
        val fd = context.contentResolver.openFileDescriptor(uri, "r") ?: return false
        // Opening succeeds only for unencrypted PDFs
        fd.use { PdfRenderer(it).close() }
        false
    } catch (e: SecurityException) {
        // PdfRenderer reports a password-protected document by throwing SecurityException, which
        // is the one case treated as encrypted.
        true
    } catch (e: Exception) {
        false
    }
}
