/*
 * Starts an automatic photo capture on demand, wrapped as a no-argument function object so it can
 * be handed to code that expects a () -> Unit.
 */
package me.didit.sdk.features.face.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.detection.FaceDetectionManager

/**
 * The same scope both launches the capture and is passed on to capturePhoto.
 */
internal class CameraRestarter(
    private val scope: CoroutineScope,
    private val setIsCapturing: (Boolean) -> Unit,
    private val cameraManager: CameraManager,
    private val videoRecorder: VideoSegmentRecorder,
    private val detectionManager: FaceDetectionManager,
    private val coordinator: FaceCoordinator
) : () -> Unit {
    /**
     * invoke returns at once, and the capture runs later in a coroutine of scope.
     */
    override fun invoke() {
        scope.launch {
            // isCapturing is always passed as false here, whereas CaptureAction passes the current
            // state.
            capturePhoto(
                isAuto = true,
                isCapturing = false,
                setIsCapturing = setIsCapturing,
                cameraManager = cameraManager,
                videoRecorder = videoRecorder,
                detectionManager = detectionManager,
                coordinator = coordinator,
                scope = scope
            )
        }
    }
}
