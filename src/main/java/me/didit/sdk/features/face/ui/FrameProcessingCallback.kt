package me.didit.sdk.features.face.ui

import android.graphics.Bitmap
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.face.detection.FaceDetectionManager

/**
 * Frame processing callback for capture session.
 *
 * Forwards frames to video recorder and detection manager.
 */
internal class FrameProcessingCallback(
    private val videoRecorder: VideoSegmentRecorder,
    private val detectionManager: FaceDetectionManager
) : (Bitmap, Long, Float, Float, Int) -> Unit {

    /**
     * Each frame goes to the recorder first, then to detection, synchronously on the caller's
     * thread. An exception from the recorder skips detection for that frame. Focal lengths and
     * rotation are only passed on to detection.
     */
    override fun invoke(
        bitmap: Bitmap,
        timestampMs: Long,
        focalLengthX: Float,
        focalLengthY: Float,
        rotationDegrees: Int
    ) {
        // Process video recording first
        videoRecorder.processFrame(bitmap)
        // Then process face detection with the remaining frame data
        detectionManager.processFrame(bitmap, timestampMs, focalLengthX, focalLengthY, rotationDegrees)
    }
}
