/*
 * Drives the face step from three coordinator flows: the current screen, whether active liveness
 * is in progress, and a pending error message. Pressing start on the intro asks for the camera
 * permission, and only a granted result moves the coordinator forward. For active liveness the run
 * is started before the intro is left. On CAPTURE, the in-progress flag then picks between the
 * WebView and the checking view. Each error message is used once: it is shown as a toast and then
 * cleared in the coordinator.
 */
package me.didit.sdk.features.face.ui

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.FaceScreen
import me.didit.sdk.features.face.webview.ActiveLivenessWebView
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The face step: the intro, then, once the camera is allowed, the passive selfie capture or the
 * active liveness page, as the session's liveness method asks. The coordinator's error messages
 * are shown as toasts; back from the capture returns to the intro.
 */
@Composable
fun FaceStepView(
    coordinator: FaceCoordinator,
    currentFeatureIndex: Int,
    totalFeatures: Int,
    onClose: (() -> Unit)?
) {
    // Read here so the permission callback and the toast effect can use it after composition.
    val context = LocalContext.current
    // Each collected flow recomposes this view when the coordinator changes it; screen picks the
    // branch of the when at the bottom.
    val screen by coordinator.currentScreen.collectAsState()
    val isActiveLivenessInProgress by coordinator.isActiveLivenessInProgress.collectAsState()
    val errorToastMessage by coordinator.errorToastMessage.collectAsState()

    // Both methods film the face: the passive capture through the camera, the liveness page in the
    // WebView through the app's camera permission.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // startActiveLiveness is called before proceedFromIntro. If isActiveLivenessInProgress
            // were still false once the screen reaches CAPTURE, that branch would show the
            // checking view instead of the WebView.
            if (coordinator.isActiveLiveness()) coordinator.startActiveLiveness()
            coordinator.proceedFromIntro()
        } else {
            // A denial never calls proceedFromIntro, so from here the step does not move past the
            // intro.
            coordinator.setPermissionDeniedError(context.getString(R.string.face_camera_permission_denied))
        }
    }

    // Keyed on the message, so each new non-null value runs the effect once. A null value returns
    // at once. Clearing resets the value to null, so the same text raised again is a new change
    // and is shown again.
    LaunchedEffect(errorToastMessage) {
        val message = errorToastMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        coordinator.clearErrorToast()
    }

    // Only enabled on CAPTURE. On INTRO this handler is off, so back reaches whatever handler sits
    // below it, such as the host's.
    BackHandler(enabled = screen == FaceScreen.CAPTURE) {
        coordinator.goBack()
    }

    // The when has no else. Every FaceScreen value this code knows must have a branch here.
    when (screen) {
        FaceScreen.INTRO -> FaceIntroScreen(
            currentFeatureIndex = currentFeatureIndex,
            totalFeatures = totalFeatures,
            onClose = onClose,
            onStart = { permissionLauncher.launch(Manifest.permission.CAMERA) }
        )
        // isActiveLiveness() is a plain call, not a collected flow. The branch follows it only
        // when something else makes this view recompose.
        FaceScreen.CAPTURE -> when {
            !coordinator.isActiveLiveness() -> FaceCaptureScreen(coordinator, onBack = { coordinator.goBack() })
            isActiveLivenessInProgress -> ActiveLivenessWebView(coordinator)
            // The page has finished; the coordinator is asking the session where it stands.
            else -> ActiveLivenessCheckingView()
        }
    }
}

/**
 * The intro layout: header, a scrolling middle with icon, title and description, and the start
 * button held at the bottom.
 */
@Composable
private fun FaceIntroScreen(
    currentFeatureIndex: Int,
    totalFeatures: Int,
    onClose: (() -> Unit)?,
    onStart: () -> Unit
) {
    ScreenContainer {
        // The header counts from 1, so currentFeatureIndex 0 with totalFeatures 3 shows as step 1
        // of 3.
        FeatureStepsHeader(
            currentStep = currentFeatureIndex + 1,
            totalSteps = totalFeatures,
            onClose = onClose
        )

        // weight(1f) gives this column the height left over by the header and the button column.
        // verticalScroll lets its content scroll when that height is too small.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(DiditDimensions.spacingXL),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_feature_liveness),
                contentDescription = null,
                modifier = Modifier.size(DiditDimensions.iconHuge),
                tint = ThemeManager.button1
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))
            Text(
                text = stringResource(R.string.face_intro_title),
                style = DiditTypography.title,
                color = ThemeManager.primary,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = stringResource(R.string.face_intro_description),
                style = DiditTypography.body,
                color = ThemeManager.secondary,
                textAlign = TextAlign.Center
            )
        }

        // This column is not weighted, so it keeps its own height below the scrolling part.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            PrimaryButton(
                text = stringResource(R.string.face_intro_start),
                onClick = onStart
            )
            PoweredByView()
        }
    }
}

/**
 * Shown on CAPTURE for active liveness once the run is no longer in progress. It has no buttons,
 * so the view leaves it only when the coordinator's state changes.
 */
@Composable
private fun ActiveLivenessCheckingView() {
    ScreenContainer(modifier = Modifier.padding(DiditDimensions.spacingXL)) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = ThemeManager.button1,
                strokeWidth = 3.dp
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
            Text(
                text = stringResource(R.string.face_liveness_checking),
                style = DiditTypography.body,
                color = ThemeManager.secondary,
                textAlign = TextAlign.Center
            )
        }
    }
}
