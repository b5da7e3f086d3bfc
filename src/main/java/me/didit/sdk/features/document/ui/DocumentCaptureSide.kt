/*
 * Defines the two document sides the camera screen can capture, each pairing a title and an
 * instruction string resource with the matching status-sheet side.
 */
package me.didit.sdk.features.document.ui

import me.didit.sdk.R
import me.didit.sdk.features.document.DocumentSide

/**
 * The side the camera screen captures, with its texts.
 */
enum class DocumentCaptureSide(val titleResId: Int, val instructionResId: Int, val statusSheetSide: DocumentSide) {
    FRONT(R.string.document_capture_front_title, R.string.document_capture_front_instruction, DocumentSide.FRONT),
    BACK(R.string.document_capture_back_title, R.string.document_capture_back_instruction, DocumentSide.BACK)
}
