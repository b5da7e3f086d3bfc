/*
 * Works out a centred guide frame from the space it is given and the document's aspect ratio, then
 * reports that frame to the caller. It draws a dark scrim with the frame cut out, an outline whose
 * colour follows camera readiness and detection progress, and any detected box on top. The frame
 * and the drawing use the same pixel coordinates, so a caller can compare a detection against the
 * reported frame directly.
 */
package me.didit.sdk.features.document.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import me.didit.sdk.core.ml.DocumentDetectionState
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.ui.theme.DiditColors

/**
 * Dims the camera preview around a frame of the document's shape (ID-1 card or passport page),
 * reports that frame, and outlines it by the detection state and any detected document.
 */
@Composable
fun DocumentGuideOverlay(
    isPassport: Boolean,
    @Suppress("UNUSED_PARAMETER") isBackSide: Boolean,
    isCameraReady: Boolean,
    detectionState: DocumentDetectionState,
    closenessScore: Float,
    isScanning: Boolean,
    detectedBoundingBox: Rect?,
    onGuideFrameChanged: (Rect) -> Unit,
    modifier: Modifier = Modifier
) {
    // BoxWithConstraints supplies the available size, so the frame is recomputed whenever the
    // overlay is laid out at a new size.
    BoxWithConstraints(modifier = modifier) {
        val density = LocalDensity.current
        val width = with(density) { maxWidth.toPx() }
        val height = with(density) { maxHeight.toPx() }
        // Passport pages are 125 x 88 mm, ID-1 cards 85.6 x 54 mm.
        val ratio = if (isPassport) ImageProcessor.PASSPORT_ASPECT_RATIO else ImageProcessor.ID_CARD_ASPECT_RATIO
        // The frame takes 88% of the width, and its height follows from the ratio; for example, a
        // 1000 x 2000 px box with a ratio of 1.6 gives an 880 x 550 frame whose top-left corner is
        // at (60, 725).
        val frameWidth = width * 0.88f
        val frameHeight = frameWidth / ratio
        val frame = Rect(Offset((width - frameWidth) / 2, (height - frameHeight) / 2), Size(frameWidth, frameHeight))
        // Keying on the Rect value means the callback runs on first composition and again only
        // when the size or ratio changes the frame, not on every recomposition.
        LaunchedEffect(frame) { onGuideFrameChanged(frame) }

        // The branches are checked in order, so an unready camera dims the outline even in the
        // ready-to-capture state, and any positive closeness score counts as active scanning.
        val outline = when {
            !isCameraReady -> Color.White.copy(alpha = 0.4f)
            detectionState == DocumentDetectionState.READY_TO_CAPTURE -> DiditColors.success
            isScanning || closenessScore > 0f -> Color.White
            else -> Color.White.copy(alpha = 0.8f)
        }
        // The offscreen layer keeps BlendMode.Clear inside this canvas, so the cut-out reveals the
        // preview underneath instead of painting a black hole.
        Canvas(modifier = Modifier.matchParentSize().graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)) {
            val corner = CornerRadius(16.dp.toPx())
            drawRect(Color.Black.copy(alpha = 0.55f))
            drawRoundRect(Color.Transparent, frame.topLeft, frame.size, corner, blendMode = BlendMode.Clear)
            drawRoundRect(outline, frame.topLeft, frame.size, corner, style = Stroke(3.dp.toPx()))
            // The detected box is drawn exactly as given, with no mapping, and with the same
            // corner radius as the frame.
            detectedBoundingBox?.let { box ->
                drawRoundRect(DiditColors.success, box.topLeft, box.size, corner, style = Stroke(2.dp.toPx()))
            }
        }
    }
}
