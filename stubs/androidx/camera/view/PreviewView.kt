/*
 * Stand-in for androidx.camera.view.PreviewView (CameraX is an Android aar): a FrameLayout whose
 * surface provider takes the stand-in camera's frames and which draws the latest one, scaled by
 * its scale type.
 */
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview
import kotlin.math.roundToInt

/** Shows a camera preview. Give [surfaceProvider] to a Preview use case. */
class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    @Volatile
    private var frame: Bitmap? = null
    private var scaledFrame: Bitmap? = null
    private var scaledFrom: Bitmap? = null
    private val framePaint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** How the preview is rendered (a SurfaceView or a TextureView on a device); kept, not used. */
    var implementationMode: ImplementationMode = ImplementationMode.PERFORMANCE

    /** How a frame is scaled and placed in the view. */
    var scaleType: ScaleType = ScaleType.FILL_CENTER
        set(value) {
            field = value
            invalidate()
        }

    /** Receives the camera's frames; the latest is kept and drawn. */
    val surfaceProvider: Preview.SurfaceProvider = Preview.SurfaceProvider { request ->
        request.provideFrameConsumer { newFrame ->
            frame = newFrame
            postInvalidate()
        }
    }

    init {
        setBackgroundColor(Color.BLACK)
        setWillNotDraw(false)
    }

    /**
     * Draws the latest frame, scaled and placed by [scaleType]. The scaled copy is made once per
     * frame and size, and drawn at an offset, with no matrix.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val current = frame ?: return
        if (width <= 0 || height <= 0) return
        val scaleX = width.toFloat() / current.width
        val scaleY = height.toFloat() / current.height
        val fill = scaleType == ScaleType.FILL_START || scaleType == ScaleType.FILL_CENTER ||
            scaleType == ScaleType.FILL_END
        val scale = if (fill) maxOf(scaleX, scaleY) else minOf(scaleX, scaleY)
        val align = when (scaleType) {
            ScaleType.FILL_START, ScaleType.FIT_START -> 0f
            ScaleType.FILL_CENTER, ScaleType.FIT_CENTER -> 0.5f
            ScaleType.FILL_END, ScaleType.FIT_END -> 1f
        }
        val scaledWidth = (current.width * scale).roundToInt().coerceAtLeast(1)
        val scaledHeight = (current.height * scale).roundToInt().coerceAtLeast(1)
        val scaled = scaledFrame?.takeIf {
            scaledFrom === current && it.width == scaledWidth && it.height == scaledHeight
        } ?: Bitmap.createScaledBitmap(current, scaledWidth, scaledHeight, true).also {
            scaledFrame = it
            scaledFrom = current
        }
        canvas.drawBitmap(scaled, (width - scaledWidth) * align, (height - scaledHeight) * align, framePaint)
    }

    /** The preview's rendering: a SurfaceView (PERFORMANCE) or a TextureView (COMPATIBLE). */
    enum class ImplementationMode { PERFORMANCE, COMPATIBLE }

    /** Whether a frame fills the view (cropping) or fits in it, and where it is aligned. */
    enum class ScaleType { FILL_START, FILL_CENTER, FILL_END, FIT_START, FIT_CENTER, FIT_END }
}
