package me.didit.sdk.features.face.detection

import android.content.Context
import android.graphics.Bitmap
import me.didit.sdk.core.utils.SdkLogger

/**
 * Face auto-detection for the passive capture screen.
 *
 * This build carries no face detection model, so detection stays off: [initialize] finds no model,
 * never arms the auto-capture and asks the screen to show its manual capture button; frames are not
 * analysed.
 */
class FaceDetectionManager {

    /**
     * Looks for a detection model. With one, [onAutoCapture] would run once a well-placed face is
     * seen; there is none in this build, so it never runs and [onShowManualButton] gets true.
     */
    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context, onAutoCapture: () -> Unit, onShowManualButton: (Boolean) -> Unit) {
        SdkLogger.i { "[FaceDetectionManager] No face detection model in this build; manual capture" }
        // Called before initialize returns, so the capture button appears as soon as the camera
        // delivers its first frame.
        onShowManualButton(true)
    }

    /** Analyses one camera frame while detection is on; with detection off the frame is ignored. */
    @Suppress("UNUSED_PARAMETER")
    fun processFrame(bitmap: Bitmap, timestampMs: Long, focalLengthX: Float, focalLengthY: Float, rotationDegrees: Int) {
        // With no model there is nothing to run the frame through.
    }

    /** Releases the detector; with no model there is nothing held. */
    fun cleanup() {
    }
}
