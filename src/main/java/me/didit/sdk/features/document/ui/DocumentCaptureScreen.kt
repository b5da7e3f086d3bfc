/*
 * Runs the camera step for one document side: it asks for the camera permission, may take a
 * front-camera selfie, then shows a live preview whose frames go both to the document detector and
 * to a video segment recorder. A capture, fired by the detector's auto-capture callback or by the
 * shutter, stops frame analysis and recording, takes a photo, releases the camera, reports the
 * JPEG and its hash as an event, and hands the bitmap, video segments and selfie to the upload
 * manager. The upload manager's status flow then drives a status sheet whose callbacks either
 * restart the camera for a retry or leave the screen. Camera start-up failures are handled by
 * bumping a restart key that re-creates the preview, with at most three restarts for first-frame
 * timeouts. The private composables below lay out the top bar, document badge, bottom controls and
 * permission screens.
 */
package me.didit.sdk.features.document.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.ml.DocumentDetectionManager
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.utils.FrontCameraCapture
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.document.camera.CameraPreview
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.document.components.CameraInstructionsSection
import me.didit.sdk.features.document.components.DocumentGuideOverlay
import me.didit.sdk.features.document.components.DocumentUploadStatusSheet
import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.features.document.upload.UploadStatusState
import me.didit.sdk.models.Country
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Full-screen camera capture for one document side (front or back).
 *
 * Handles:
 *
 * - Camera permission request, with an "open settings" CTA once the
 *   user has denied it.
 * - Live [CameraPreview] with the document guide overlay.
 * - Automatic capture driven by [DocumentDetectionManager], or the
 *   manual shutter button as a fallback.
 * - On capture: `CameraManager.capturePhoto` → Bitmap →
 *   [DocumentUploadManager] upload → upload status sheet.
 */
@Composable
fun DocumentCaptureScreen(
    side: DocumentCaptureSide,
    selectedCountry: Country?,
    selectedDocumentType: DocumentType?,
    uploadManager: DocumentUploadManager,
    includesUpload: Boolean,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onUploadInstead: () -> Unit,
    onUploadComplete: (NextStepResponse) -> Unit,
    onAdvanced: (SessionCurrentStep) -> Unit,
    onNeedBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This is read on every recomposition, but only the first value seeds hasPermission, because
    // remember keeps the state object; later changes come only from the permission launcher
    // result.
    val initialPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
        PackageManager.PERMISSION_GRANTED
    var hasPermission by remember { mutableStateOf(initialPermission) }
    // This becomes true after the first permission result, so the denied view appears only after
    // the user has answered a real prompt, not while the first request is still pending.
    var permissionRequested by remember { mutableStateOf(false) }

    // This step tag is attached to every camera error event that this screen logs.
    val eventStep = if (side == DocumentCaptureSide.FRONT) {
        SessionEventStep.DOCUMENT_CAPTURE_FRONT
    } else {
        SessionEventStep.DOCUMENT_CAPTURE_BACK
    }

    // Front selfie for back-document anti-spoofing comparison
    var frontCameraImage by remember { mutableStateOf<Bitmap?>(null) }
    // This flag gates the camera preview. It becomes true whether the selfie was taken, skipped or
    // failed, so the selfie step never runs a second time.
    var frontCaptureAttempted by remember { mutableStateOf(false) }

    // The result callback records the answer. On denial it logs a NO_PERMISSIONS_GIVEN event
    // tagged with the lower-case side name.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        hasPermission = granted
        permissionRequested = true
        if (!granted) {
            EventService.cameraErrorLog(
                error = "NO_PERMISSIONS_GIVEN",
                step = eventStep,
                component = SessionEventComponent.DOCUMENT_CAMERA,
                additionalDetails = mapOf(
                    "permission" to "CAMERA",
                    "side" to side.name.lowercase(),
                ),
            )
        }
    }

    // The manager is created once per screen instance. Its flash and first-frame flows feed the
    // UI, and stopSession is called on capture, on timeout recovery and on dispose.
    val cameraManager = remember { CameraManager(context) }
    val isFlashEnabled by cameraManager.isFlashEnabled.collectAsState()
    // This becomes true once the preview has delivered its first frame; it starts frame analysis,
    // and the recovery timer checks it.
    val isCameraReady by cameraManager.isFirstFrameReceived.collectAsState()

    // Video segment recorder
    val videoRecorder = remember { VideoSegmentRecorder(context) }

    // Document detection ----------------------------------------------------
    val detectionManager = remember { DocumentDetectionManager() }
    // The state flow drives the manual-button check and the overlay, and closenessScore tints the
    // instruction text; the bounding box goes to the overlay together with the size reported from
    // onSizeChanged.
    val detectionState by detectionManager.state.collectAsState()
    val closenessScore by detectionManager.closenessScore.collectAsState()
    val isScanning by detectionManager.isScanning.collectAsState()
    // When auto-detection is on, currentInstruction supplies the string resource shown in the
    // bottom instruction pill.
    val currentInstruction by detectionManager.currentInstruction.collectAsState()
    val detectedBoundingBox by detectionManager.detectedBoundingBoxInViewCoords.collectAsState()
    // This flag is only ever switched on in this composable, so once the shutter appears it stays
    // for the rest of the screen's life.
    var showManualButton by remember { mutableStateOf(false) }

    val uploadStatus by uploadManager.uploadStatus.collectAsState()
    // Any status other than Idle hides the guide overlay and the top and bottom controls, leaving
    // the status sheet over the preview.
    val showStatusSheet = uploadStatus != UploadStatusState.Idle
    // This is non-null from a successful capture until a status sheet callback clears it; together
    // with isCapturing it blocks a second capture.
    var capturedImage by remember { mutableStateOf<Bitmap?>(null) }
    var isCapturing by remember { mutableStateOf(false) }
    // Each increment re-creates CameraPreview through key() and restarts the recovery timer
    // effect.
    var cameraRestartKey by remember { mutableIntStateOf(0) }
    // Passport mode is passed to both the detector and the guide overlay.
    val isPassport = selectedDocumentType == DocumentType.PASSPORT

    /** Shared capture logic for both auto-detection and manual button fallback. */
    fun triggerCapture(isAuto: Boolean) {
        // This is the re-entry guard: an auto-capture callback or a tap that arrives while a photo
        // is in flight, or before a retry clears the held image, returns here with no side
        // effects.
        if (isCapturing || capturedImage != null) return
        if (SdkLogger.isEnabled) {
            Log.i("DiditSDK", "[DocumentCaptureScreen] ${if (isAuto) "Auto" else "Manual"} capture triggered")
        }
        // This is set before any other step, so the guard above already holds while the steps
        // below run.
        isCapturing = true
        // Stop analysis to prevent further auto-captures and allow instruction freeze
        cameraManager.setFrameProcessingEnabled(false)
        // Only detector-driven captures notify the detector; a manual tap leaves it alone.
        if (isAuto) {
            documentDetectorHandleCapture(detectionManager)
        }
        // Stop video recording and collect the recorded segments
        val videoSegments = videoRecorder.stop().mapNotNull { file ->
            try {
                // Each segment file is read into memory and then deleted. A file that fails to
                // read is logged and dropped, and if no segment survives, takeIf turns the empty
                // list into null, so the upload gets either a non-empty list or null.
                file.readBytes().also { file.delete() }
            } catch (e: Exception) {
                if (SdkLogger.isEnabled) {
                    Log.e("DiditSDK", "[DocumentCaptureScreen] Failed to read video segment: ${e.message}")
                }
                null
            }
        }.takeIf { it.isNotEmpty() }
        // The isCapturing reset runs first on both outcomes, which re-enables the shutter through
        // the readiness flag passed to BottomControls.
        cameraManager.capturePhoto { bitmap: Bitmap? ->
            isCapturing = false
            if (bitmap != null) {
                capturedImage = bitmap
                // Release camera resources immediately — overlay covers the preview
                cameraManager.stopSession()
                detectionManager.cleanup()
                val isFront = side == DocumentCaptureSide.FRONT
                // Quality 50 applies only to the event copy; the upload receives the original
                // bitmap.
                val jpegBytes = ImageProcessor.compressToJpeg(bitmap, 50)
                // The captured event carries the JPEG and its SHA-256 hash, both computed from the
                // same bytes.
                EventService.documentCaptured(
                    isFront = isFront,
                    imageData = jpegBytes,
                    fileHash = EventService.sha256Hash(jpegBytes),
                )
                // Local copies allow the smart cast. Without both a document type and a country
                // code no upload starts, the status stays as it was, and capturedImage keeps
                // blocking further captures.
                val type = selectedDocumentType
                val countryCode = selectedCountry?.code
                if (type != null && countryCode != null) {
                    // The upload runs in the composition scope, so leaving the screen cancels an
                    // upload in progress; its progress comes back only through uploadStatus.
                    scope.launch {
                        uploadManager.upload(
                            image = bitmap,
                            documentType = type,
                            country = countryCode,
                            side = side,
                            videoSegments = videoSegments,
                            frontCameraImage = frontCameraImage,
                        )
                    }
                }
            } else {
                if (SdkLogger.isEnabled) {
                    Log.e("DiditSDK", "[DocumentCaptureScreen] Capture failed, restarting")
                }
                // Capture produced no image data: discard it and restart the session.
                EventService.cameraErrorLog(
                    error = "PHOTO_BLOB_NULL",
                    step = eventStep,
                    component = SessionEventComponent.DOCUMENT_CAMERA,
                    errorDetails = "Camera capture returned null bitmap",
                    additionalDetails = mapOf(
                        "is_auto" to isAuto,
                        "side" to side.name.lowercase(),
                        "recovery_action" to "restart_camera",
                    ),
                )
                // Reset detector and restart camera session after capture failure
                detectionManager.reset()
                // Bumping the key re-creates the preview and restarts the 3-second recovery timer.
                // capturedImage stays null, so the guard in triggerCapture allows a new attempt.
                cameraRestartKey++
            }
        }
    }

    // The camera permission is requested once on first composition if it was not already granted;
    // later requests come from the denied view.
    LaunchedEffect(Unit) {
        if (!hasPermission) {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // This effect is keyed on hasPermission, so the selfie step starts as soon as the permission
    // state becomes true, either at start or after a later prompt.
    LaunchedEffect(hasPermission) {
        if (!hasPermission || frontCaptureAttempted) return@LaunchedEffect
        // Skip the front selfie only when the session explicitly disables the portrait match
        if (DiditSdk.sessionStepData?.isDocumentSelfiePortraitMatchEnabled == false) {
            // A null step data or a null flag is not equal to false, so in those cases the selfie
            // is still attempted.
            frontCaptureAttempted = true
            return@LaunchedEffect
        }
        // The capture runs inside the effect, so the preview waits for it. A null result is
        // tolerated, and the upload later receives null for frontCameraImage.
        frontCameraImage = FrontCameraCapture.capture(context)
        frontCaptureAttempted = true
        if (frontCameraImage != null) {
            if (SdkLogger.isEnabled) {
                Log.d("DiditSDK", "[DocumentCaptureScreen] Front camera selfie captured for anti-spoofing")
            }
        } else {
            // The failure is logged as an error event but is not fatal; the flow continues without
            // the selfie.
            EventService.cameraErrorLog(
                error = "UNEXPECTED_CAMERA_ERROR",
                step = eventStep,
                component = SessionEventComponent.DOCUMENT_CAMERA,
                errorDetails = "Front camera selfie capture returned null",
                additionalDetails = mapOf(
                    "source" to "FrontCameraCapture.capture",
                    "selfie_match_enabled" to true,
                    "continued_without_front_image" to true,
                ),
            )
        }
    }

    // This tells the detector which document layout and side to expect, and it runs again if the
    // document type or side changes.
    LaunchedEffect(isPassport, side) {
        detectionManager.setPassport(isPassport)
        detectionManager.setBackSide(side == DocumentCaptureSide.BACK)
    }

    // This counts timeout restarts only; capture failures and sheet retries bump the restart key
    // without touching it. Nothing here resets it, so at most three timeout restarts happen per
    // screen instance.
    var cameraRecoveryAttempts by remember { mutableIntStateOf(0) }

    // The callback is registered once. State read inside triggerCapture goes through MutableState
    // and is current, while plain parameters such as side and selectedCountry are the ones
    // captured when this effect first ran.
    LaunchedEffect(Unit) {
        detectionManager.setOnAutoCapture {
            triggerCapture(true)
        }
    }

    // Start frame analysis and detection once the camera delivers frames
    LaunchedEffect(isCameraReady) {
        // Nothing runs until the first frame arrives. When isCameraReady changes, the previous run
        // and its collector are cancelled.
        if (!isCameraReady) return@LaunchedEffect
        // In the effect's own scope, so the collector ends when the effect restarts
        launch {
            // Offer the manual shutter while auto-detection is unavailable
            detectionManager.state.collect {
                // Because state is a StateFlow, the collector checks the current value at once and
                // again on every change. The button appears only while no capture is in flight or
                // held.
                if (!detectionManager.isAutoDetectionEnabled() && !isCapturing && capturedImage == null) {
                    showManualButton = true
                }
            }
        }
        // Feed each preview frame to the detector and the video recorder
        cameraManager.setFrameHandler { frame ->
            detectionManager.processFrame(frame)
            videoRecorder.appendFrame(frame)
        }
        // Processing is switched on only after the handler is set, and triggerCapture switches it
        // off again.
        cameraManager.setFrameProcessingEnabled(true)
        // This coroutine is launched in the composition scope rather than the effect's, so
        // cancelling this effect does not cancel the recorder start. The readiness and capture
        // flags are read when the coroutine runs.
        scope.launch {
            if (isCameraReady && !isCapturing) {
                videoRecorder.start()
            }
        }
        // The auto or manual decision below is read after initialize returns.
        detectionManager.initialize(context)

        if (detectionManager.isAutoDetectionEnabled()) {
            if (SdkLogger.isEnabled) {
                Log.i("DiditSDK", "[DocumentCaptureScreen] Auto-detection enabled")
            }
        } else {
            if (SdkLogger.isEnabled) {
                Log.i("DiditSDK", "[DocumentCaptureScreen] Manual capture mode (video recording active)")
            }
            // The fallback to manual capture is reported as an error event that includes the
            // device API level.
            EventService.cameraErrorLog(
                error = "WORKER_SERVICE_ERROR",
                step = eventStep,
                component = SessionEventComponent.DOCUMENT_CAMERA,
                errorDetails = "Document auto-detection unavailable; falling back to manual capture",
                additionalDetails = mapOf(
                    "fallback_to_manual" to true,
                    "api_level" to Build.VERSION.SDK_INT,
                ),
            )
        }
    }

    // Cap recovery attempts to prevent endless restart loops
    val maxRecoveryAttempts = 3
    // This is the watchdog. 3000 ms after each key change, if no first frame has arrived and fewer
    // than three timeout restarts have happened, it stops the session and bumps the key. For
    // example, a camera that never delivers frames gets restarts at about 3.3 s, 6.6 s and 9.9 s,
    // then no more.
    LaunchedEffect(cameraRestartKey) {
        delay(3000)
        if (!isCameraReady && cameraRecoveryAttempts < maxRecoveryAttempts) {
            cameraRecoveryAttempts++
            if (SdkLogger.isEnabled) {
                Log.w(
                    "DiditSDK",
                    "[DocumentCaptureScreen] Camera recovery attempt $cameraRecoveryAttempts/$maxRecoveryAttempts",
                )
            }
            EventService.cameraErrorLog(
                error = "CAMERA_TIMEOUT",
                step = eventStep,
                component = SessionEventComponent.DOCUMENT_CAMERA,
                errorDetails = "Camera preview did not receive first frame before timeout",
                additionalDetails = mapOf(
                    "recovery_attempt" to cameraRecoveryAttempts,
                    "max_recovery_attempts" to maxRecoveryAttempts,
                    "side" to side.name.lowercase(),
                ),
            )
            cameraManager.stopSession()
            // The 300 ms pause after stopSession comes before the key change, which cancels and
            // restarts this same effect, so the increment is its last step.
            delay(300)
            // A new restart key re-creates the camera preview
            cameraRestartKey++
        }
    }

    // This releases the recorder, detector and camera when the screen leaves composition. After a
    // successful capture, the detector and camera were already cleaned up once in triggerCapture.
    DisposableEffect(Unit) {
        onDispose {
            videoRecorder.stop()
            detectionManager.cleanup()
            cameraManager.stopSession()
        }
    }

    // -- Main Container --
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // Branch order matters. The camera shows only after both the permission and the selfie
        // step, and the denied view needs an answered prompt. Everything else, including a pending
        // prompt and a running selfie capture, shows the loading view.
        when {
            hasPermission && frontCaptureAttempted -> {
                // key() disposes and re-creates the preview whenever cameraRestartKey changes;
                // every restart path uses this to reopen the camera after stopSession.
                key(cameraRestartKey) {
                    // Session start errors are logged with the exception message, or with the
                    // class name when the message is null.
                    CameraPreview(cameraManager, Modifier.fillMaxSize()) { e: Exception ->
                        EventService.cameraErrorLog(
                            error = "UNEXPECTED_CAMERA_ERROR",
                            step = eventStep,
                            component = SessionEventComponent.DOCUMENT_CAMERA,
                            errorDetails = e.message ?: e::class.java.simpleName,
                            additionalDetails = mapOf(
                                "exception_class" to e::class.java.name,
                                "source" to "CameraManager.setupAndStartSession",
                                "side" to side.name.lowercase(),
                            ),
                        )
                    }
                }
                // Document guide overlay — passes live detection state for instruction feedback
                if (!showStatusSheet) {
                    // The overlay hands its guide frame and its pixel size to the detector, and it
                    // draws the detector's current state, closeness and bounding box.
                    DocumentGuideOverlay(
                        isPassport,
                        side == DocumentCaptureSide.BACK,
                        isCameraReady,
                        detectionState,
                        closenessScore,
                        isScanning,
                        detectedBoundingBox,
                        { guideFrame -> detectionManager.setGuideFrame(guideFrame) },
                        Modifier
                            .fillMaxSize()
                            .onSizeChanged { size ->
                                detectionManager.setViewWidth(size.width)
                                detectionManager.setViewHeight(size.height)
                            },
                    )
                }
                if (!showStatusSheet) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        TopBar(
                            side = side,
                            country = selectedCountry,
                            documentType = selectedDocumentType,
                            onBack = onBack,
                            modifier = Modifier.statusBarsPadding(),
                        )
                        // This weighted spacer pushes the controls to the bottom edge.
                        Spacer(modifier = Modifier.weight(1f))
                        // Folding isCapturing into isCameraReady disables the shutter during a
                        // capture.
                        BottomControls(
                            side = side,
                            isFlashEnabled = isFlashEnabled,
                            isCameraReady = isCameraReady && !isCapturing,
                            showCaptureButton = showManualButton,
                            // Dynamic instruction text. Falls back to the
                            // fixed front/back copy when auto-detection is
                            // unavailable.
                            instructionText = if (detectionManager.isAutoDetectionEnabled()) {
                                stringResource(currentInstruction.stringResId)
                            } else {
                                stringResource(side.instructionResId)
                            },
                            closenessScore = closenessScore,
                            onCapture = { triggerCapture(false) },
                            onToggleTorch = { cameraManager.toggleTorch() },
                            modifier = Modifier.navigationBarsPadding(),
                        )
                    }
                }

                // Upload status sheet over top of everything
                DocumentUploadStatusSheet(
                    uploadStatus,
                    side.statusSheetSide,
                    {
                        // On retry, clearing capturedImage reopens triggerCapture's guard, and
                        // bumping the restart key re-creates the preview that stopSession closed
                        // after the capture.
                        uploadManager.reset()
                        capturedImage = null
                        // Reset document detector for fresh auto-capture attempt
                        detectionManager.reset()
                        cameraRestartKey++
                    },
                    {
                        // Each exit path resets the shared upload manager and clears the held
                        // image before handing control to the caller.
                        uploadManager.reset()
                        capturedImage = null
                        onNeedBack()
                    },
                    { response: NextStepResponse ->
                        uploadManager.reset()
                        capturedImage = null
                        onUploadComplete(response)
                    },
                    { nextStep: SessionCurrentStep ->
                        uploadManager.reset()
                        capturedImage = null
                        onAdvanced(nextStep)
                    },
                )
            }

            permissionRequested && !hasPermission -> {
                // Try again relaunches the system prompt. Open settings sends the user to this
                // app's details page in system Settings, built from a package URI.
                PermissionDeniedView(
                    onRequestPermission = { permissionLauncher.launch(Manifest.permission.CAMERA) },
                    onOpenSettings = {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", context.packageName, null)
                        context.startActivity(intent)
                    },
                    onBack = onBack,
                )
            }

            else -> {
                PermissionLoadingView()
            }
        }
    }
}

/** Notifies the detector that a capture is being handled. */
private fun documentDetectorHandleCapture(detectionManager: DocumentDetectionManager) {
    // The detector is called here only for auto captures, just before the photo is taken.
    detectionManager.handleManualCapture()
}

/**
 * The top bar holds a close button, a centered side title, the document badge and the camera
 * instructions.
 */
@Composable
private fun TopBar(
    side: DocumentCaptureSide,
    country: Country?,
    documentType: DocumentType?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = DiditDimensions.spacingLG)
            .padding(top = DiditDimensions.spacingMD),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Close button / title
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = onBack,
                modifier = Modifier.size(44.dp),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color.White,
                    )
                }
            }

            // The 44 dp close button is mirrored by a 44 dp spacer at the end of the row, so the
            // two weighted spacers keep the title centered.
            Spacer(modifier = Modifier.weight(1f))

            Text(
                text = stringResource(side.titleResId),
                style = DiditTypography.headline,
                color = Color.White,
            )

            Spacer(modifier = Modifier.weight(1f))

            // Invisible spacer to balance the close button
            Spacer(modifier = Modifier.width(44.dp))
        }

        // Document info (flag + name) and camera instructions
        DocumentInfoBadge(
            country = country,
            documentType = documentType,
            countryCode = country?.code,
        )

        CameraInstructionsSection()
    }
}

/**
 * Document info badge: country flag + localized document name on a
 * translucent background.
 */
@Composable
private fun DocumentInfoBadge(
    country: Country?,
    documentType: DocumentType?,
    countryCode: String? = null,
    modifier: Modifier = Modifier,
) {
    // The badge draws nothing when neither the country nor the document type is known.
    if (country == null && documentType == null) return
    val context = LocalContext.current

    Row(
        modifier = modifier
            .clip(RoundedCornerShape(ThemeManager.radiusButton))
            .background(Color.Black.copy(alpha = 0.1f))
            .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingSM),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
    ) {
        // Flag
        if (country != null) {
            // The flag is looked up by its lower-case alpha-2 code.
            RemoteFlagView(
                country.alpha2Code.lowercase(),
                modifier = Modifier.size(20.dp),
            )
        }

        // Localized document name
        if (documentType != null) {
            // resolvedDocCode only serves as a non-null check. The country-aware name is used only
            // when it differs from the plain displayName; otherwise the bundled string resource is
            // shown. For example, with countryCode "es" and PASSPORT, resolvedDocCode is
            // "ES_PASSPORT", and displayName("es", context) is shown if it differs from PASSPORT's
            // displayName.
            val resolvedDocCode = countryCode?.let { "${it.uppercase()}_${documentType.name}" }
            val hasApiTranslation = resolvedDocCode != null &&
                documentType.displayName(countryCode, context) != documentType.displayName
            val docName = if (hasApiTranslation) {
                documentType.displayName(countryCode, context)
            } else {
                stringResource(documentType.stringResId)
            }
            Text(
                text = docName,
                style = DiditTypography.body,
                color = Color.White,
            )
        }
    }
}

@Composable
@Suppress("UNUSED_PARAMETER")
private fun BottomControls(
    side: DocumentCaptureSide,
    isFlashEnabled: Boolean,
    isCameraReady: Boolean,
    showCaptureButton: Boolean,
    instructionText: String,
    closenessScore: Float,
    onCapture: () -> Unit,
    onToggleTorch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Instruction background tint grows stronger as the document gets closer
    val instructionBackground = when {
        // Thresholds are checked from the top, so the first match wins. For example, 0.7 fails 1.0
        // and 0.8 and matches 0.65, giving button1 at 50 percent alpha; 0.3 matches none and gets
        // faint black.
        closenessScore >= 1.0f -> ThemeManager.button1.copy(alpha = 0.8f)
        closenessScore >= 0.8f -> ThemeManager.button1.copy(alpha = 0.75f)
        closenessScore >= 0.65f -> ThemeManager.button1.copy(alpha = 0.5f)
        closenessScore >= 0.48f -> ThemeManager.button1.copy(alpha = 0.25f)
        else -> Color.Black.copy(alpha = 0.1f)
    }
    // The instruction text switches to buttonText1 at the same 0.48 threshold where the button1
    // tint begins.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = DiditDimensions.spacingLG)
            .padding(bottom = DiditDimensions.spacingMD),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Dynamic instruction text
        Text(
            text = instructionText,
            style = DiditTypography.body,
            color = if (closenessScore >= 0.48f) ThemeManager.buttonText1 else Color.White,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .clip(RoundedCornerShape(DiditDimensions.radiusLarge))
                .background(instructionBackground)
                .padding(
                    horizontal = DiditDimensions.spacingLG,
                    vertical = DiditDimensions.spacingSM,
                ),
        )

        // Capture button and torch row
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Balances the flash toggle on the other side
            Spacer(modifier = Modifier.width(44.dp))

            Spacer(modifier = Modifier.weight(1f))

            // Capture button (white circle)
            if (showCaptureButton) {
                // The shutter is clickable only while isCameraReady is true, which already
                // excludes an in-flight capture; otherwise it is drawn at half opacity.
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .clip(CircleShape)
                        .background(
                            if (isCameraReady) Color.White else Color.White.copy(alpha = 0.5f),
                        )
                        .clickable(enabled = isCameraReady, onClick = onCapture),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_viewfinder),
                        contentDescription = null,
                        modifier = Modifier.size(31.dp),
                        tint = Color.Black,
                    )
                }
            } else {
                // A 72 dp placeholder holds the shutter's slot, so the flash button does not move
                // when the shutter appears.
                Spacer(modifier = Modifier.size(72.dp))
            }

            Spacer(modifier = Modifier.weight(1f))

            // Flash toggle
            IconButton(
                onClick = onToggleTorch,
                modifier = Modifier.size(44.dp),
            ) {
                // The icon and tint follow CameraManager's flash flow rather than the click, so
                // they change only once the manager reports the new state.
                Icon(
                    painter = painterResource(
                        id = if (isFlashEnabled) R.drawable.ic_bolt_fill else R.drawable.ic_bolt_slash,
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(23.dp),
                    tint = if (isFlashEnabled) Color.Yellow else Color.White,
                )
            }
        }
    }
}

// --- Permission handling -----------------------------------------------------

@Composable
private fun PermissionDeniedView(
    onRequestPermission: () -> Unit,
    onOpenSettings: () -> Unit,
    onBack: () -> Unit,
) {
    // This view is shown after a denied prompt. Settings is the primary action because once the
    // system stops showing the prompt, a relaunch is answered as denied at once; try again and go
    // back come below it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DiditDimensions.spacingXL),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(80.dp)
                .clip(CircleShape)
                .background(Color.Red.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Color.Red,
            )
        }
        Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
        Text(
            text = stringResource(R.string.camera_permission_required),
            style = DiditTypography.headline,
            color = Color.White,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))
        Text(
            text = stringResource(R.string.camera_permission_denied),
            style = DiditTypography.body,
            color = Color.White.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))
        PrimaryButton(
            text = stringResource(R.string.open_settings),
            onClick = onOpenSettings,
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
        SecondaryButton(
            text = stringResource(R.string.common_try_again),
            onClick = onRequestPermission,
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))
        Text(
            text = stringResource(R.string.common_go_back),
            style = DiditTypography.body,
            color = Color.White.copy(alpha = 0.7f),
            modifier = Modifier
                .clickable(onClick = onBack)
                .padding(DiditDimensions.spacingMD),
        )
    }
}

/**
 * This placeholder shows while the permission prompt is pending or while the front selfie is being
 * taken, with the same permission-required text as the denied view under a spinner.
 */
@Composable
private fun PermissionLoadingView() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DiditDimensions.spacingXL),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = ThemeManager.button1,
            strokeWidth = 3.dp,
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
        Text(
            text = stringResource(R.string.camera_permission_required),
            style = DiditTypography.body,
            color = Color.White.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
        )
    }
}
