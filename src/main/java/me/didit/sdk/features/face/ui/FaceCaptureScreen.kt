package me.didit.sdk.features.face.ui

import android.graphics.Bitmap
import android.os.SystemClock
import androidx.camera.core.CameraSelector
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import me.didit.sdk.R
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.document.camera.CameraPreview
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.components.FaceFrameOverlay
import me.didit.sdk.features.face.detection.FaceDetectionManager
import me.didit.sdk.features.face.models.FaceUploadState
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.ui.theme.DiditDimensions

/**
 * Passive face capture: the live camera under the face oval, the capture button (this build has no
 * face model, so nothing captures by itself), and the upload status sheet over it.
 *
 * A capture takes the photo, sends it with the recorded video segments and stays marked as running
 * until the upload's result: success hands the answer to the coordinator, a refusal ends the capture
 * and its Retry takes a new photo at once.
 */
@Composable
internal fun FaceCaptureScreen(
    coordinator: FaceCoordinator,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so the camera, recorder and detector survive recomposition; SessionDisposable
    // releases them when the screen leaves.
    val cameraManager = remember { CameraManager(context, CameraSelector.DEFAULT_FRONT_CAMERA) }
    val isCameraReady by cameraManager.isFirstFrameReceived.collectAsState()
    val videoRecorder = remember { VideoSegmentRecorder(context) }
    val detectionManager = remember { FaceDetectionManager() }
    // Kept as MutableState, so the callbacks can write it and reading .value in composition
    // updates the button.
    val isCapturing = remember { mutableStateOf(false) }
    val showManualButton = remember { mutableStateOf(false) }
    val uploadState by coordinator.uploadManager.uploadState.collectAsState()

    val restartCapture = remember {
        CameraRestarter(scope, SetCapturingRetryCallback(isCapturing), cameraManager, videoRecorder, detectionManager, coordinator)
    }
    val endCapture = remember { SetCapturingErrorCallback(isCapturing) }
    val offerManualCapture = remember { SetManualButtonErrorCallback(showManualButton) }

    // Frames go to the recorder and the detector once the camera delivers them
    LaunchedEffect(isCameraReady) {
        // Keyed on isCameraReady, so nothing is wired until the first frame, and the effect runs
        // again if readiness changes.
        if (!isCameraReady) return@LaunchedEffect
        val processFrame = FrameProcessingCallback(videoRecorder, detectionManager)
        // The camera hands over upright frames (rotation 0) and tells no focal length.
        cameraManager.setFrameHandler { frame -> processFrame(frame, SystemClock.elapsedRealtime(), 0f, 0f, 0) }
        // Enabled after the handler is set, so no frame arrives without a handler.
        cameraManager.setFrameProcessingEnabled(true)
        detectionManager.initialize(
            context,
            onAutoCapture = CaptureAction(scope, cameraManager, videoRecorder, detectionManager, coordinator, isCapturing),
            onShowManualButton = SetManualButtonCallback(showManualButton)
        )
    }

    // A refused upload ends the capture, and the capture button is offered even where an automatic
    // capture had made it unnecessary.
    LaunchedEffect(uploadState) {
        // Runs on every change of uploadState. An Error clears the running capture, so the button
        // is enabled again.
        if (uploadState is FaceUploadState.Error) {
            endCapture(false)
            offerManualCapture(true)
        }
    }

    // Keyed on Unit: disposal happens only when the screen leaves composition.
    DisposableEffect(Unit) {
        SessionDisposable(cameraManager, videoRecorder, detectionManager)
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        CameraPreview(cameraManager, Modifier.fillMaxSize(), CameraErrorReporter)

        FaceFrameOverlay(
            showCaptureButton = showManualButton.value,
            isCaptureEnabled = isCameraReady && !isCapturing.value,
            onCapture = {
                scope.launch {
                    // The flag is read when the coroutine starts; capturePhoto returns at once if
                    // a capture is already running.
                    capturePhoto(
                        isAuto = false,
                        isCapturing = isCapturing.value,
                        setIsCapturing = SetCapturingHandler(isCapturing),
                        cameraManager = cameraManager,
                        videoRecorder = videoRecorder,
                        detectionManager = detectionManager,
                        coordinator = coordinator,
                        scope = scope
                    )
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        IconButton(
            onClick = onBack,
            modifier = Modifier
                .align(Alignment.TopStart)
                .statusBarsPadding()
                .padding(DiditDimensions.spacingMD)
                .size(44.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(R.string.common_go_back),
                modifier = Modifier.size(DiditDimensions.iconSmall),
                tint = Color.White
            )
        }

        // Each action first resets the upload to Idle, which hides the sheet. Retry also drops the
        // captured data before taking a new photo.
        FaceUploadStatusSheet(
            state = uploadState,
            onRetry = {
                coordinator.uploadManager.reset()
                coordinator.clearCapturedData()
                restartCapture()
            },
            onContinue = { response ->
                coordinator.uploadManager.reset()
                coordinator.handleUploadSuccess(response)
            },
            onAdvanced = { step ->
                coordinator.uploadManager.reset()
                coordinator.handleUploadContinue(step)
            },
            onDismiss = {
                coordinator.uploadManager.reset()
                onBack()
            }
        )
    }
}

/**
 * Takes the photo of a face capture unless one is being taken ([isCapturing]) and uploads it with
 * the video segments recorded up to it; recording begins again with the next frame. The capture
 * stays marked as running while the upload goes on; a photo the camera could not take ends it.
 */
internal suspend fun capturePhoto(
    isAuto: Boolean,
    isCapturing: Boolean,
    setIsCapturing: (Boolean) -> Unit,
    cameraManager: CameraManager,
    videoRecorder: VideoSegmentRecorder,
    @Suppress("UNUSED_PARAMETER") detectionManager: FaceDetectionManager,
    coordinator: FaceCoordinator,
    scope: CoroutineScope
) {
    // isCapturing is the caller's reading of the flag, passed by value.
    if (isCapturing) return
    setIsCapturing(true)
    SdkLogger.i { "[FaceCaptureScreen] ${if (isAuto) "Auto" else "Manual"} capture" }
    // Suspends until the camera's callback, whose bitmap may be null.
    val bitmap = suspendCancellableCoroutine<Bitmap?> { continuation ->
        cameraManager.capturePhoto { continuation.resume(it) }
    }
    if (bitmap == null) {
        EventService.cameraErrorLog(
            error = "PHOTO_BLOB_NULL",
            step = SessionEventStep.FACE_PASSIVE_LIVENESS,
            component = SessionEventComponent.FACE_CAMERA,
            errorDetails = "Camera capture returned null bitmap",
            additionalDetails = mapOf("is_auto" to isAuto)
        )
        // A missing photo ends the capture here; otherwise the flag stays set until the upload's
        // result.
        setIsCapturing(false)
        return
    }
    // Taken after the photo, so the segments cover the recording up to the capture. The upload
    // deletes the files once read.
    val segmentPaths = videoRecorder.stop().map { it.path }
    coordinator.didCaptureFace(bitmap)
    coordinator.setVideoSegments(segmentPaths)
    // Launched without waiting, so this returns while the upload runs and the capture is still
    // marked as running.
    scope.launch { uploadPhoto(coordinator, bitmap, segmentPaths, isAuto) }
}
