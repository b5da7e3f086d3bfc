/*
 * Starts an automatic photo capture as a () -> Unit, handing capturePhoto the current capturing
 * flag and a way to update that same Compose state.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.detection.FaceDetectionManager

internal class CaptureAction(
    private val scope: CoroutineScope,
    private val cameraManager: CameraManager,
    private val videoRecorder: VideoSegmentRecorder,
    private val detectionManager: FaceDetectionManager,
    private val coordinator: FaceCoordinator,
    private val isCapturing: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The capture runs in a coroutine of scope, so invoke returns before it starts.
        scope.launch {
            // isCapturing.value is read when the coroutine body runs, not when invoke is called,
            // and a new SetCapturingCallback writes changes back into the same state object.
            capturePhoto(
                isAuto = true,
                isCapturing = isCapturing.value,
                setIsCapturing = SetCapturingCallback(isCapturing),
                cameraManager = cameraManager,
                videoRecorder = videoRecorder,
                detectionManager = detectionManager,
                coordinator = coordinator,
                scope = scope
            )
        }
    }
}
