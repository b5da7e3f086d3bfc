/*
 * Lets a user upload the documents for each required group on a KYB step, one group at a time in
 * list order, and moves on to the next group once an upload marks the current one as completed.
 * Either picker reads the chosen file into local Compose state as raw bytes, a MIME type, a file
 * category and, for images, a decoded bitmap. Confirm hands that state to doUpload, which writes
 * the bytes to a temporary file, sends it through the coordinator and adds the approved groups to
 * a set of completed keys. clearSelection resets the local selection and the coordinator error. It
 * runs before each new pick, on remove, cancel and try again, and after a successful upload.
 */
package me.didit.sdk.features.kyb.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.didit.sdk.R
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.components.DocumentUploadCard
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.components.DocumentGroupCard
import me.didit.sdk.features.kyb.components.GroupState
import me.didit.sdk.features.kyb.components.getDocumentGroupLabel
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
 * Everything below the remembered state is worked out again on each recomposition from that state
 * and the coordinator's flows. currentStep and totalSteps are only passed on to the header, and a
 * null onClose is also passed straight to the header.
 */
@Composable
internal fun DocumentUploadScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
) {
    // The upload coroutine runs in this scope, so it is cancelled when the screen leaves
    // composition. doUpload's finally block still deletes the temp file in that case.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // isLoading hides the error row, disables the upload button and picks which button row is
    // shown. errorMessage is the coordinator-side error, which is shown only when no local error
    // is set.
    val isLoading by coordinator.isLoading.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    // The remember has no keys, so the group list is read from the coordinator once. Later changes
    // to the coordinator's list are not seen while the screen stays composed.
    val requiredGroups = remember { coordinator.requiredDocumentGroups }
    // Holds the group keys that are finished. Only doUpload assigns it, always with a copy of the
    // old set plus added keys, so it only grows. It uses plain remember, so it resets if the
    // screen leaves composition.
    val completedGroups = remember { mutableStateOf(emptySet<String>()) }

    // Local file selection state
    val selectedImage = remember { mutableStateOf<Bitmap?>(null) }
    // Holds the exact bytes that were picked, not a re-encoded bitmap. doUpload sends these bytes
    // and needs both this value and the MIME type to be non-null.
    val selectedFileData = remember { mutableStateOf<ByteArray?>(null) }
    val selectedMimeType = remember { mutableStateOf<String?>(null) }
    // Set to IMAGE or PDF by the pickers and to null by clearSelection. A PDF has no bitmap, so
    // hasSelection falls back on this category to detect it.
    val selectedFileType = remember { mutableStateOf<FileTypeCategory?>(null) }
    // Set by picker failures and failed uploads. clearSelection resets it, and it takes priority
    // over the coordinator's error.
    val localUploadError = remember { mutableStateOf<String?>(null) }

    // Dialog state for picker choice
    val showPickerDialog = remember { mutableStateOf(false) }

    // Find the next group to upload (first not completed)
    val activeGroup = requiredGroups.firstOrNull { it !in completedGroups.value }
    // Stays -1 once every group is completed, but it is only read inside the activeGroup != null
    // branch. Example: groups [a, b, c] with completed {a, c} gives active b, index 1, and the
    // pill shows "2 / 3".
    val activeGroupIndex = if (activeGroup != null) requiredGroups.indexOf(activeGroup) else -1

    // The error to show (local upload error takes priority)
    val displayError = localUploadError.value ?: errorMessage

    // A selection is complete once an image is decoded or a PDF is picked
    val hasSelection = selectedImage.value != null || selectedFileType.value == FileTypeCategory.PDF

    // Photo picker launcher
    val photoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
    ) { uri: Uri? ->
        uri?.let {
            // Any failure while opening or decoding is caught, and the user sees the generic
            // localized upload error rather than the exception text.
            try {
                // Decoding uses up the stream, so the raw bytes are read through a second
                // openInputStream. If decoding returns null, nothing is cleared, so the earlier
                // selection stays as it was.
                context.contentResolver.openInputStream(it)?.use { stream ->
                    val bitmap = BitmapFactory.decodeStream(stream)
                    if (bitmap != null) {
                        // Clearing happens before the new values are set, so a PDF category, data
                        // or errors from an earlier pick never mix with this image.
                        clearSelection(coordinator, selectedFileData, selectedMimeType, selectedFileType, selectedImage, localUploadError)
                        selectedImage.value = bitmap
                        val bytes = context.contentResolver.openInputStream(it)?.use { s -> s.readBytes() }
                        if (bytes != null) {
                            selectedFileData.value = bytes
                            // When the resolver reports no type, the MIME falls back to
                            // image/jpeg, and doUpload then names the temp file with .jpg.
                            selectedMimeType.value = context.contentResolver.getType(it) ?: "image/jpeg"
                            selectedFileType.value = FileTypeCategory.IMAGE
                        }
                    }
                }
            } catch (e: Exception) {
                // Logging depends on the SDK logger flag. The UI message does not depend on it.
                if (SdkLogger.isEnabled) Log.e("DiditSDK", "[KybDocUpload] Photo picker error: ${e.message}")
                localUploadError.value = context.getString(R.string.kyb_documents_upload_error)
            }
        }
    }

    // Document picker (PDF or image)
    val documentPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
    ) { uri: Uri? ->
        uri?.let {
            try {
                // The MIME type comes from the content resolver, not from inspecting the bytes,
                // and it decides which branch below runs.
                val mimeType = context.contentResolver.getType(it)
                context.contentResolver.openInputStream(it)?.use { stream ->
                    val bytes = stream.readBytes()
                    // The selection is cleared before the type check. A file that is neither a PDF
                    // nor a decodable image therefore ends with nothing selected and no error
                    // shown.
                    clearSelection(coordinator, selectedFileData, selectedMimeType, selectedFileType, selectedImage, localUploadError)

                    when {
                        // A PDF is not decoded or previewed. selectedImage stays null, and
                        // hasSelection becomes true through the PDF category.
                        mimeType == "application/pdf" -> {
                            selectedFileData.value = bytes
                            selectedMimeType.value = mimeType
                            selectedFileType.value = FileTypeCategory.PDF
                        }
                        mimeType?.startsWith("image/") == true -> {
                            // Decoding here checks that the image is valid. If it returns null,
                            // the selection stays empty.
                            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            if (bitmap != null) {
                                selectedImage.value = bitmap
                                selectedFileData.value = bytes
                                selectedMimeType.value = mimeType
                                selectedFileType.value = FileTypeCategory.IMAGE
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                if (SdkLogger.isEnabled) Log.e("DiditSDK", "[KybDocUpload] Document picker error: ${e.message}")
                localUploadError.value = context.getString(R.string.kyb_documents_upload_error)
            }
        }
    }

    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = DiditDimensions.spacingXL),
    ) {
        // Header
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onBack = { coordinator.goBackToResults() },
            onClose = onClose,
        )

        // weight(1f) makes the scrolling body fill the height left between the header and the
        // bottom buttons.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
        ) {
            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // Title
            Text(
                text = stringResource(R.string.kyb_documents_title),
                style = DiditTypography.title,
                color = ThemeManager.primary,
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            // The description string is formatted with the number of required groups.
            Text(
                text = stringResource(R.string.kyb_documents_description, requiredGroups.size),
                style = DiditTypography.body,
                color = ThemeManager.secondary,
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // Document groups
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Completed is checked before active. Because activeGroup is the first group that
                // is not completed, every group before it is completed, and every later group that
                // is not completed is LOCKED.
                requiredGroups.forEachIndexed { index, group ->
                    val state = when {
                        group in completedGroups.value -> GroupState.COMPLETED
                        group == activeGroup -> GroupState.ACTIVE
                        else -> GroupState.LOCKED
                    }
                    DocumentGroupCard(
                        groupLabel = getDocumentGroupLabel(group),
                        groupKey = group,
                        index = index,
                        state = state,
                    )
                }
            }

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // DocumentUploadCard
            if (activeGroup != null) {
                // The pill shows the active group's 1-based position next to its label.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier.padding(bottom = 4.dp),
                ) {
                    Text(
                        text = "${activeGroupIndex + 1} / ${requiredGroups.size}",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color = ThemeManager.pillText,
                        modifier = Modifier
                            .background(
                                color = ThemeManager.pillText.copy(alpha = 0.1f),
                                shape = RoundedCornerShape(50),
                            )
                            .padding(horizontal = 10.dp, vertical = 3.dp),
                    )
                    Text(
                        text = getDocumentGroupLabel(activeGroup),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        color = ThemeManager.pillText,
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))

                // The title puts the group label in lower case. Upload opens the picker-choice
                // dialog, and remove resets the whole selection together with the coordinator
                // error.
                DocumentUploadCard(
                    title = stringResource(R.string.kyb_documents_upload_your_doc, getDocumentGroupLabel(activeGroup).lowercase()),
                    uploadButtonText = stringResource(R.string.kyb_documents_choose_from_device),
                    allowedTypesText = stringResource(R.string.kyb_documents_allowed_types),
                    selectedImage = selectedImage.value,
                    selectedFileType = selectedFileType.value,
                    isLoading = isLoading,
                    onUploadClick = { showPickerDialog.value = true },
                    onRemoveClick = { clearSelection(coordinator, selectedFileData, selectedMimeType, selectedFileType, selectedImage, localUploadError) },
                )
            }

            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
        }

        // Separator
        ButtonSeparator()

        // Error and action buttons
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = DiditDimensions.spacingSM, bottom = DiditDimensions.spacingSM),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Error display
            if (displayError != null && !isLoading) {
                // The row always shows the generic upload-error string. The content of
                // displayError only decides whether the row appears.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = DiditColors.error.copy(alpha = 0.2f),
                            shape = RoundedCornerShape(ThemeManager.radiusButton),
                        )
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = null,
                        tint = DiditColors.error,
                        modifier = Modifier.size(16.dp),
                    )
                    Text(
                        text = stringResource(R.string.kyb_documents_upload_error),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color = DiditColors.error,
                    )
                }
            }

            when {
                // Show Try Again after error
                displayError != null && !isLoading -> {
                    // An error takes priority over a selection. Try Again only clears the state
                    // and does not resend, so after a failed upload the user has to pick the file
                    // again.
                    PrimaryButton(
                        text = stringResource(R.string.kyb_documents_try_again),
                        onClick = {
                            clearSelection(coordinator, selectedFileData, selectedMimeType, selectedFileType, selectedImage, localUploadError)
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Show Cancel + Confirm side by side when file is selected
                hasSelection && !isLoading -> {
                    // Shown only while something is selected and no upload is in progress, so
                    // Confirm cannot start a second upload while one is running.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        SecondaryButton(
                            text = stringResource(R.string.kyb_documents_cancel),
                            onClick = {
                                clearSelection(coordinator, selectedFileData, selectedMimeType, selectedFileType, selectedImage, localUploadError)
                            },
                            modifier = Modifier.weight(1f),
                        )
                        // activeGroup is the value from the composition that drew this button.
                        // doUpload uses it only when the response has no group map.
                        PrimaryButton(
                            text = stringResource(R.string.kyb_documents_confirm),
                            onClick = {
                                doUpload(
                                    activeGroup = activeGroup,
                                    coordinator = coordinator,
                                    scope = scope,
                                    selectedFileData = selectedFileData,
                                    selectedMimeType = selectedMimeType,
                                    localUploadError = localUploadError,
                                    context = context,
                                    completedGroups = completedGroups,
                                    selectedFileType = selectedFileType,
                                    selectedImage = selectedImage,
                                )
                            },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                else -> {
                    // Upload button opens the picker dialog
                    PrimaryButton(
                        text = if (isLoading) {
                            // While loading, the label changes and the button is disabled. Its
                            // onClick also checks activeGroup again, because the button stays
                            // visible after every group is done.
                            stringResource(R.string.kyb_documents_uploading)
                        } else {
                            stringResource(R.string.kyb_documents_upload_button)
                        },
                        onClick = { if (activeGroup != null) showPickerDialog.value = true },
                        enabled = activeGroup != null && !isLoading,
                        isLoading = isLoading,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }

        PoweredByView(modifier = Modifier.fillMaxWidth())
    }

    // Picker choice dialog: photo library or file
    if (showPickerDialog.value) {
        // The confirm slot opens the gallery for any image, and the dismiss slot opens the
        // document picker limited to JPEG, PNG, WebP and PDF. Both buttons close the dialog before
        // launching.
        SdkAlertDialog(
            onDismissRequest = { showPickerDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showPickerDialog.value = false
                        photoPickerLauncher.launch("image/*")
                    },
                ) {
                    Text(stringResource(R.string.kyb_documents_choose_photo_library))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showPickerDialog.value = false
                        documentPickerLauncher.launch(
                            arrayOf("image/jpeg", "image/png", "image/webp", "application/pdf"),
                        )
                    },
                ) {
                    Text(stringResource(R.string.kyb_documents_choose_file))
                }
            },
            title = {},
            text = null,
        )
    }
}

/**
 * Resets all five pieces of local selection and error state, and also clears the coordinator's
 * error. This way neither error source can keep the Try Again branch showing.
 */
private fun clearSelection(
    coordinator: KybCoordinator,
    selectedFileData: MutableState<ByteArray?>,
    selectedMimeType: MutableState<String?>,
    selectedFileType: MutableState<FileTypeCategory?>,
    selectedImage: MutableState<Bitmap?>,
    localUploadError: MutableState<String?>,
) {
    selectedFileData.value = null
    selectedMimeType.value = null
    selectedFileType.value = null
    selectedImage.value = null
    localUploadError.value = null
    coordinator.clearError()
}

/**
 * Uploads the current selection for the composition's scope and, on success, merges the approved
 * groups into completedGroups. On failure the selection is kept and localUploadError is set.
 */
private fun doUpload(
    activeGroup: String?,
    coordinator: KybCoordinator,
    scope: CoroutineScope,
    selectedFileData: MutableState<ByteArray?>,
    selectedMimeType: MutableState<String?>,
    localUploadError: MutableState<String?>,
    context: Context,
    completedGroups: MutableState<Set<String>>,
    selectedFileType: MutableState<FileTypeCategory?>,
    selectedImage: MutableState<Bitmap?>,
) {
    // Without bytes or a MIME type there is nothing to send, so the call does nothing.
    val fileData = selectedFileData.value ?: return
    val fileMime = selectedMimeType.value ?: return
    // Errors are cleared before the coroutine starts, so an old error does not take over the
    // button row when loading ends.
    coordinator.clearError()
    localUploadError.value = null

    scope.launch {
        // The file is declared outside the try so that the finally block can delete it whether the
        // upload succeeds, fails or is cancelled.
        var tempFile: File? = null
        try {
            // Create temp file in cacheDir
            tempFile = File.createTempFile("kyb_doc_", when {
                fileMime.contains("pdf") -> ".pdf"
                fileMime.contains("png") -> ".png"
                fileMime.contains("webp") -> ".webp"
                else -> ".jpg"
            }, context.cacheDir)
            tempFile.writeBytes(fileData)

            if (SdkLogger.isEnabled) Log.i("DiditSDK", "[KybDocUpload] Uploading file: ${tempFile.name}, size=${tempFile.length()}, mime=$fileMime")

            // Exactly one file is sent per confirm.
            val uploadResult = coordinator.uploadDocuments(listOf(tempFile))
            if (uploadResult.isSuccess) {
                val response = uploadResult.getOrThrow()

                // Mark groups approved by the API as completed
                val updatedCompleted = completedGroups.value.toMutableSet()
                // When the response has a group map, every group with approved > 0 is marked, and
                // that can include groups other than the active one. If the active group shows 0
                // approved, it stays active. Only a missing map falls back to marking the active
                // group.
                val documentGroups = response.documentGroups
                if (documentGroups != null) {
                    for ((key, status) in documentGroups) {
                        if (status.approved > 0) updatedCompleted.add(key)
                    }
                } else if (activeGroup != null) {
                    updatedCompleted.add(activeGroup)
                }
                // Assigning a new set triggers recomposition, which moves activeGroup to the next
                // group that is not completed.
                completedGroups.value = updatedCompleted

                // Clear selected file
                clearSelection(coordinator, selectedFileData, selectedMimeType, selectedFileType, selectedImage, localUploadError)
            }

            // On a failed result the exception's message is shown, or the generic string when the
            // message is null. On success this result is null, so the error cleared above stays
            // cleared.
            uploadResult.exceptionOrNull()?.let {
                localUploadError.value = it.message ?: context.getString(R.string.kyb_documents_upload_error)
            }
        } catch (e: Exception) {
            if (SdkLogger.isEnabled) Log.e("DiditSDK", "[KybDocUpload] Upload failed: ${e.message}")
            localUploadError.value = e.message ?: context.getString(R.string.kyb_documents_upload_error)
        } finally {
            // Cleanup temp file, also after a failure or a cancellation
            tempFile?.delete()
        }
    }
}
