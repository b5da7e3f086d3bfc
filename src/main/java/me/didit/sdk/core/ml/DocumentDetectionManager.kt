package me.didit.sdk.core.ml

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import me.didit.sdk.core.utils.SdkLogger

/**
 * Document auto-detection for the capture screen.
 *
 * This build carries no detection model, so auto-detection stays off: [initialize] finds no model,
 * [isAutoDetectionEnabled] is false, frames are not analysed, the auto-capture callback never
 * fires, and the screen offers its manual shutter. The state flows keep their initial values
 * (no document, no closeness, not scanning, "place your document", no bounding box) and the
 * setters only store what the screen reports.
 */
class DocumentDetectionManager {
    /**
     * Starts at NO_DOCUMENT, and reset returns to it. Change both together so a new attempt begins
     * where the first did.
     */
    private val _state = MutableStateFlow(DocumentDetectionState.NO_DOCUMENT)

    /** What is seen in the frame. */
    val state: StateFlow<DocumentDetectionState> = _state.asStateFlow()

    /**
     * Nothing in this class raises it above 0.
     */
    private val _closenessScore = MutableStateFlow(0f)

    /** How close the document is, from 0 (far or absent) to 1 (close enough). */
    val closenessScore: StateFlow<Float> = _closenessScore.asStateFlow()

    /**
     * Never set to true here: only handleManualCapture and reset write it, both to false.
     */
    private val _isScanning = MutableStateFlow(false)

    /** Whether frames are being analysed. */
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    private val _currentInstruction = MutableStateFlow(DocumentInstruction.POSITION_DOCUMENT)

    /** The instruction for the user now. */
    val currentInstruction: StateFlow<DocumentInstruction> = _currentInstruction.asStateFlow()

    /**
     * Nothing in this class sets a box, so observers only ever see null.
     */
    private val _detectedBoundingBoxInViewCoords = MutableStateFlow<Rect?>(null)

    /** Where the detected document is, in the overlay's coordinates; null when none is detected. */
    val detectedBoundingBoxInViewCoords: StateFlow<Rect?> = _detectedBoundingBoxInViewCoords.asStateFlow()

    /** Whether detection runs and may trigger the auto-capture; false in this build. */
    fun isAutoDetectionEnabled(): Boolean = false

    /** Looks for a detection model. There is none in this build, so detection stays off. */
    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context) {
        // Logged only while SdkLogger is enabled. The context is not used.
        if (SdkLogger.isEnabled) {
            Log.i("DiditSDK", "[DocumentDetectionManager] No detection model in this build; auto-detection off")
        }
    }

    /** Analyses one camera frame while detection is on; with detection off the frame is ignored. */
    @Suppress("UNUSED_PARAMETER")
    fun processFrame(frame: Bitmap) {
        // With no model there is nothing to run the frame through, and detection is never on.
    }

    /** Sets what runs when detection decides to capture by itself; it never does in this build. */
    @Suppress("UNUSED_PARAMETER")
    fun setOnAutoCapture(callback: () -> Unit) {
    }

    /** Tells the detector that a capture is being handled, so it stops scanning. */
    fun handleManualCapture() {
        // Only the scanning flag changes. State, instruction and box keep their values until
        // reset.
        _isScanning.value = false
    }

    /** Whether the document is a passport (its guide frame has another shape). */
    @Suppress("UNUSED_PARAMETER")
    fun setPassport(isPassport: Boolean) {
    }

    /** Whether the back side of the document is being captured. */
    @Suppress("UNUSED_PARAMETER")
    fun setBackSide(isBackSide: Boolean) {
    }

    /** The guide frame drawn by the overlay, in the overlay's coordinates. */
    @Suppress("UNUSED_PARAMETER")
    fun setGuideFrame(frame: Rect) {
    }

    /** Width of the overlay, in pixels. */
    @Suppress("UNUSED_PARAMETER")
    fun setViewWidth(width: Int) {
    }

    /** Height of the overlay, in pixels. */
    @Suppress("UNUSED_PARAMETER")
    fun setViewHeight(height: Int) {
    }

    /** Returns the detection state to its start, for a new capture attempt. */
    fun reset() {
        // These match the initial values above, so after reset observers see the same as with a
        // fresh instance.
        _state.value = DocumentDetectionState.NO_DOCUMENT
        _closenessScore.value = 0f
        _isScanning.value = false
        _currentInstruction.value = DocumentInstruction.POSITION_DOCUMENT
        _detectedBoundingBoxInViewCoords.value = null
    }

    /** Releases the detector: detection is off and the auto-capture callback is dropped. */
    fun cleanup() {
        // Same as reset. Nothing is released, so the instance stays usable afterwards.
        reset()
    }
}
