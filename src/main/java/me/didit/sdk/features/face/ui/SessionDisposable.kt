/*
 * Releases face capture resources when Compose disposes the effect that returned this object.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.runtime.DisposableEffectResult
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.face.detection.FaceDetectionManager

class SessionDisposable(
    private val cameraManager: CameraManager,
    private val videoRecorder: VideoSegmentRecorder,
    private val detectionManager: FaceDetectionManager
) : DisposableEffectResult {
    /**
     * Stops the camera session first, then cleans up the recorder, then the detection manager.
     */
    override fun dispose() {
        // Stop camera
        cameraManager.stopSession()
        // Cleanup resources
        videoRecorder.cleanup()
        detectionManager.cleanup()
    }
}
