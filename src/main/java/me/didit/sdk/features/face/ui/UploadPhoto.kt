/*
 * Sends a face image and any video segment paths to the coordinator's upload manager, and suspends
 * until uploadFace returns.
 */
package me.didit.sdk.features.face.ui

import android.graphics.Bitmap
import me.didit.sdk.features.face.FaceCoordinator

internal suspend fun uploadPhoto(
    coordinator: FaceCoordinator,
    bitmap: Bitmap,
    segmentPaths: List<String>?,
    isAuto: Boolean
) {
    coordinator.uploadManager.uploadFace(
        faceImage = bitmap,
        videoPaths = segmentPaths,
        isAutoCapture = isAuto
    )
}
