/*
 * Turns an upload status into a modal bottom sheet that drives the caller's next step through
 * callbacks. Idle renders nothing. Uploading and Processing show a spinner. Success on a front
 * side whose next step is OCR_BACK offers a button to scan the back. Any other Success continues
 * on its own after 1500 ms, and Advanced after 500 ms. Error shows the message with a retry. The
 * delayed callbacks live in effects tied to the composition, so a status change that removes the
 * branch cancels them before they fire.
 */
package me.didit.sdk.features.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import me.didit.sdk.R
import me.didit.sdk.features.document.DocumentSide
import me.didit.sdk.features.document.upload.UploadStatusState
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Bottom sheet over the camera while a captured side is uploaded: progress, the accepted side (the
 * front of a two-sided document asks for its back), or the error with a retry. Hidden while Idle.
 */
@Composable
fun DocumentUploadStatusSheet(
    status: UploadStatusState,
    side: DocumentSide,
    onRetry: () -> Unit,
    onNeedBack: () -> Unit,
    onContinue: (NextStepResponse) -> Unit,
    onAdvanced: (SessionCurrentStep) -> Unit
) {
    // Returning before the Box is built also drops the tap-blocking scrim, so the camera screen
    // stays touchable while Idle.
    if (status == UploadStatusState.Idle) return
    // The scrim swallows taps, so nothing behind the sheet can be touched.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.8f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {})
    ) {
        // Background is applied before navigationBarsPadding, so the sheet's colour reaches under
        // the system bar while its content stays above it.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .background(ThemeManager.background)
                .navigationBarsPadding()
                .padding(DiditDimensions.spacingXL),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            when (status) {
                // Never reached, because of the early return above; the branch is here only so
                // every state is matched.
                UploadStatusState.Idle -> Unit
                UploadStatusState.Uploading -> Loading(stringResource(R.string.document_upload_uploading))
                UploadStatusState.Processing -> Loading(stringResource(R.string.document_upload_processing))
                is UploadStatusState.Success -> {
                    // Only a FRONT upload whose response points to OCR_BACK asks for the back. A
                    // BACK upload, or any other next step, takes the automatic-continue path.
                    val needsBack = side == DocumentSide.FRONT && status.response.nextStepEnum == SessionCurrentStep.OCR_BACK
                    Icon(Icons.Default.CheckCircle, contentDescription = null, tint = DiditColors.success, modifier = Modifier.size(48.dp))
                    if (needsBack) {
                        Text(stringResource(R.string.document_upload_front_done), style = DiditTypography.headline, color = ThemeManager.primary)
                        PrimaryButton(text = stringResource(R.string.document_upload_scan_back), onClick = onNeedBack)
                    } else {
                        // The accepted document hands over its response after a short pause.
                        LaunchedEffect(status.response) {
                            // If the status leaves Success, or the sheet leaves composition,
                            // during this delay, the effect is cancelled and onContinue is not
                            // called. A new response restarts the wait.
                            delay(1500)
                            onContinue(status.response)
                        }
                        Text(stringResource(R.string.document_upload_success), style = DiditTypography.headline, color = ThemeManager.primary)
                        Text(stringResource(R.string.upload_continuing_automatically), style = DiditTypography.caption, color = ThemeManager.secondary)
                    }
                }
                is UploadStatusState.Advanced -> {
                    LaunchedEffect(status.nextStep) {
                        // The same cancellation applies here; onAdvanced fires only if the
                        // Advanced state lasts 500 ms, and a new nextStep restarts the wait.
                        delay(500)
                        onAdvanced(status.nextStep)
                    }
                    Loading(stringResource(R.string.document_upload_processing))
                }
                is UploadStatusState.Error -> {
                    // The message text comes straight from the status and is not looked up as a
                    // string resource.
                    Icon(Icons.Default.Warning, contentDescription = null, tint = DiditColors.error, modifier = Modifier.size(48.dp))
                    Text(status.message, style = DiditTypography.body, color = ThemeManager.primary, textAlign = TextAlign.Center)
                    // Retry only calls the callback; resetting the status is up to the caller.
                    PrimaryButton(text = stringResource(R.string.common_try_again), onClick = onRetry)
                }
            }
        }
    }
}

/**
 * With no layout of its own, it emits its two children into the caller's Column, so they take that
 * Column's centring and spacing.
 */
@Composable
private fun Loading(text: String) {
    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = ThemeManager.button1, strokeWidth = 4.dp)
    Text(text = text, style = DiditTypography.body, color = ThemeManager.primary)
}
