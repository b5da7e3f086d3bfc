package me.didit.sdk.core.ml

import me.didit.sdk.R

/** The instruction shown to the user during document detection, with its text. */
enum class DocumentInstruction(val stringResId: Int) {
    /** Bring the document into the guide frame. */
    POSITION_DOCUMENT(R.string.detection_position_document),

    /** The document is too far away. */
    MOVE_CLOSER(R.string.detection_move_closer),

    /** The document is in place; keep it steady for the capture. */
    HOLD_STILL(R.string.detection_hold_still),
}
