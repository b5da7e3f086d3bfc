package me.didit.sdk.core.ml

/** What document auto-detection sees in the camera frame. */
enum class DocumentDetectionState {
    /** No document in the frame. */
    NO_DOCUMENT,

    /** A document is in the frame but not yet placed well enough to capture. */
    DOCUMENT_DETECTED,

    /** The document is placed well and steady: it can be captured. */
    READY_TO_CAPTURE,
}
