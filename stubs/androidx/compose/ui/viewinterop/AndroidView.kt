/*
 * Stand-in for androidx.compose.ui.viewinterop.AndroidView. There is no Android view tree under
 * the offscreen Compose scene (see androidx.activity.compose.setContent), so the view is created
 * once with LocalContext, measured and laid out at the composable's size (so it counts as laid out
 * and its layout-change listeners fire), and drawn into an android.graphics.Bitmap that is shown
 * in the Compose canvas, every frame.
 */
package androidx.compose.ui.viewinterop

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext

/**
 * Shows the view that [factory] makes (once, with the current context). [update] runs after each
 * composition.
 */
@Composable
fun <T : View> AndroidView(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    update: (T) -> Unit = {},
) {
    val context = LocalContext.current
    val view = remember { factory(context) }
    val canvasBitmap = remember { arrayOfNulls<Bitmap>(1) }
    var frameTime by remember { mutableLongStateOf(0L) }
    // Runs after every composition here; Compose runs update after creation and when state it
    // reads changes.
    SideEffect { update(view) }
    // A view changes on its own (a camera preview gets frames), and no view tree reports it, so it
    // is drawn again each frame. Tests with an auto-advancing clock cancel such infinite loops.
    LaunchedEffect(view) {
        while (true) withInfiniteAnimationFrameNanos { frameTime = it }
    }
    Box(
        modifier
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                layout(placeable.width, placeable.height) {
                    layoutView(view, placeable.width, placeable.height)
                    placeable.place(0, 0)
                }
            }
            .drawBehind {
                frameTime
                val width = size.width.toInt()
                val height = size.height.toInt()
                if (width <= 0 || height <= 0) return@drawBehind
                val bitmap = canvasBitmap[0]?.takeIf { it.width == width && it.height == height }
                    ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { canvasBitmap[0] = it }
                bitmap.eraseColor(android.graphics.Color.TRANSPARENT)
                view.draw(android.graphics.Canvas(bitmap))
                drawImage(bitmap.asImageBitmap())
            },
    )
}

/** Measures [view] exactly at [width] x [height] and lays it out there when that is new. */
private fun layoutView(view: View, width: Int, height: Int) {
    if (view.isLaidOut && !view.isLayoutRequested && view.width == width && view.height == height) return
    view.measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
    )
    view.layout(0, 0, width, height)
}
