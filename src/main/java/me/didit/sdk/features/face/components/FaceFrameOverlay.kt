/*
 * Draws the face guide as three layers in one Box: a Canvas that dims everything except a centred
 * upright oval and outlines that oval, the instruction text pinned to the top, and an optional
 * capture button pinned to the bottom. The oval's size and position depend only on the canvas
 * size. Whether the button shows and whether it accepts taps come from the caller, and tapping it
 * only invokes onCapture.
 */
package me.didit.sdk.features.face.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography

/**
 * The face guide over the camera preview: the picture dimmed outside an upright oval, the oval's
 * outline, the instruction above it and, when [showCaptureButton], the capture button below it.
 */
@Composable
fun FaceFrameOverlay(
    showCaptureButton: Boolean,
    isCaptureEnabled: Boolean,
    onCapture: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier) {
        // Offscreen compositing makes the canvas draw into its own layer. The Clear blend then
        // erases only this layer's dimming, so the camera preview underneath shows through the
        // oval. Without it, the cleared pixels could clear what lies below the canvas too.
        Canvas(modifier = Modifier.matchParentSize().graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)) {
            // A face is about 3:4; the centred oval takes most of the width, and at most half the
            // height so that the instruction and the capture button stay clear of it.
            val ovalHeight = minOf(size.width * 0.72f * 4f / 3f, size.height * 0.5f)
            // Worked example for a 1080 x 2400 canvas: the width rule gives 1080 * 0.72 * 4/3 =
            // 1036.8, and half the height is 1200, so the oval is 1036.8 tall and 777.6 wide. On a
            // wide 2000 x 1000 canvas, the height cap of 500 wins, giving a 375 x 500 oval.
            val ovalSize = Size(ovalHeight * 3f / 4f, ovalHeight)
            // The oval is centred on both axes; in the 1080 x 2400 example its top-left is (151.2,
            // 681.6).
            val topLeft = Offset((size.width - ovalSize.width) / 2, (size.height - ovalSize.height) / 2)
            drawRect(Color.Black.copy(alpha = 0.6f))
            // The order matters: the dimming rectangle is drawn first, this oval then erases it,
            // and the outline comes last. If the outline were drawn before the clear, the clear
            // would erase its inner half.
            drawOval(Color.Transparent, topLeft, ovalSize, blendMode = BlendMode.Clear)
            // The stroke is centred on the oval's edge, so half of its 3 dp width lies over the
            // clear area and half over the dimmed area.
            drawOval(Color.White, topLeft, ovalSize, style = Stroke(3.dp.toPx()))
        }

        // Drawn after the Canvas, so it sits above the dimming. Its own translucent rounded
        // background keeps it readable over a bright preview.
        Text(
            text = stringResource(R.string.face_capture_instruction),
            style = DiditTypography.body,
            color = Color.White,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 72.dp)
                .clip(RoundedCornerShape(DiditDimensions.radiusLarge))
                .background(Color.Black.copy(alpha = 0.3f))
                .padding(horizontal = DiditDimensions.spacingLG, vertical = DiditDimensions.spacingSM)
        )

        if (showCaptureButton) {
            // When isCaptureEnabled is false, the IconButton ignores taps and the background drops
            // to half-opaque white to show it. navigationBarsPadding keeps the button above the
            // navigation bar.
            IconButton(
                onClick = onCapture,
                enabled = isCaptureEnabled,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = DiditDimensions.spacingXXL)
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(if (isCaptureEnabled) Color.White else Color.White.copy(alpha = 0.5f))
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_viewfinder),
                    contentDescription = "Capture",
                    modifier = Modifier.size(31.dp),
                    tint = Color.Black
                )
            }
        }
    }
}
