/*
 * Shows a dimmed full-screen overlay with a bottom panel whenever the face upload state is not
 * Idle, and chooses the panel's body from that state. Uploading and Processing show a spinner with
 * a caption. Success shows a check mark and calls onContinue by itself after 1.5 seconds. An error
 * that cannot be retried but carries a next step shows the Processing spinner and calls onAdvanced
 * after 0.5 seconds. Any other error shows its message and one button, so the caller owns the
 * state and reacts to these callbacks.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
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
import me.didit.sdk.features.face.models.FaceUploadState
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Internal bottom-sheet overlay that displays upload progress, success,
 * error, or advanced states.
 */
@Composable
internal fun FaceUploadStatusSheet(
    state: FaceUploadState,
    onRetry: () -> Unit,
    onContinue: (NextStepResponse) -> Unit,
    onAdvanced: (SessionCurrentStep) -> Unit = {},
    onDismiss: () -> Unit,
) {
    // Visibility depends only on whether the state is Idle; slideInVertically { it } starts the
    // panel one full own height lower, so it rises from the bottom edge and leaves the same way.
    AnimatedVisibility(
        visible = state != FaceUploadState.Idle,
        enter = fadeIn() + slideInVertically { it },
        exit = fadeOut() + slideOutVertically { it },
    ) {
        // The 80% black scrim covers the whole screen, and its no-op, indication-free click
        // handler keeps touches from reaching the UI underneath; tapping outside the panel does
        // nothing.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.8f))
                // Consume taps on the scrim
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                ),
        ) {
            // clip comes before background so only the top corners are rounded;
            // navigationBarsPadding keeps the content above the system navigation bar before the
            // XL spacing is added inside it.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                    .background(Color(0xFF2C2C2E).copy(alpha = 0.98f))
                    .navigationBarsPadding()
                    .padding(DiditDimensions.spacingXL),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Idle draws nothing here because the overlay is hidden for that state.
                when (state) {
                    is FaceUploadState.Idle -> Unit
                    is FaceUploadState.Uploading -> LoadingContent(stringResource(R.string.face_upload_uploading))
                    is FaceUploadState.Processing -> LoadingContent(stringResource(R.string.face_upload_processing))
                    is FaceUploadState.Success -> SuccessContent(state.response, onContinue)
                    is FaceUploadState.Error -> {
                        // Both conditions are needed to advance: canRetry false with nextStep null
                        // shows the error with a dismissing button, while canRetry true shows the
                        // retry path even when a next step is present.
                        if (!state.canRetry && state.nextStep != null)  {
                            AdvancedContent(state.nextStep, onAdvanced)
                        } else {
                            ErrorContent(state.message, state.canRetry, onRetry, onDismiss)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Spinner-and-caption body shared by Uploading, Processing and the auto-advance branch; the
 * spinner uses the theme's button1 colour.
 */
@Composable
private fun LoadingContent(text: String) {
    Column(
        modifier = Modifier
            .padding(vertical = DiditDimensions.spacingXL),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = ThemeManager.button1,
            strokeWidth = 4.dp,
        )

        Text(
            text = text,
            color = Color.White,
            style = DiditTypography.body,
        )
    }
}

@Composable
private fun SuccessContent(
    response: NextStepResponse,
    onContinue: (NextStepResponse) -> Unit,
) {
    // Auto-continue after a short delay
    LaunchedEffect(response) {
        // Keyed on response, so a new response restarts the 1500 ms wait; if this body leaves
        // composition first, the coroutine is cancelled and onContinue is never called.
        delay(1500)
        onContinue(response)
    }

    Column(
        modifier = Modifier
            .padding(vertical = DiditDimensions.spacingXL),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The check mark sits in a 48 dp circle in the theme's button1 colour, matching the
        // spinner's 48 dp size so the panel keeps a similar height between states.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(ThemeManager.button1),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(DiditDimensions.iconLarge),
                tint = Color.White,
            )
        }

        Text(
            text = stringResource(R.string.face_upload_success),
            color = Color.White,
            style = DiditTypography.headline,
        )

        Text(
            text = stringResource(R.string.upload_continuing_automatically),
            color = Color.White.copy(alpha = 0.7f),
            style = DiditTypography.caption,
        )
    }
}

@Composable
private fun AdvancedContent(
    step: SessionCurrentStep,
    onAdvanced: (SessionCurrentStep) -> Unit,
) {
    // Auto-advance to the next step after a short delay
    LaunchedEffect(step) {
        // Same cancellation rule as the success delay, keyed on step; the Processing caption is
        // shown during the 500 ms wait, so no error text appears before advancing.
        delay(500)
        onAdvanced(step)
    }
    LoadingContent(stringResource(R.string.face_upload_processing))
}

/**
 * Error body with a red icon, the message, and a single button whose action depends on canRetry.
 */
@Composable
private fun ErrorContent(
    message: String,
    canRetry: Boolean,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(vertical = DiditDimensions.spacingLG),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(Color.Red.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "↻",
                color = Color.Red,
                style = DiditTypography.title,
            )
        }

        // An empty message falls back to the generic upload-error string; any non-empty message is
        // shown as given and centred.
        Text(
            text = message.ifEmpty { stringResource(R.string.face_upload_error) },
            color = Color.White.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
            style = DiditTypography.body,
        )

        // The label is always the retry string, but when canRetry is false the button calls
        // onDismiss instead of onRetry.
        PrimaryButton(
            text = stringResource(R.string.face_upload_retry),
            onClick = if (canRetry) onRetry else onDismiss,
        )
    }
}
