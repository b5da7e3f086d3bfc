/*
 * Stand-in for androidx.camera.core.ImageProxy and ImageInfo (CameraX is an Android aar): one
 * camera image, which its receiver must close.
 */
package androidx.camera.core

import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicBoolean

/** One image from the camera. It must be closed once used, which releases it to the camera. */
interface ImageProxy : AutoCloseable {
    /** Metadata of the image. */
    val imageInfo: ImageInfo

    /** A new bitmap holding the image's pixels, as the sensor delivered them (not rotated). */
    fun toBitmap(): Bitmap

    /** Releases the image; further reads are not allowed. */
    override fun close()
}

/** Metadata of a camera image. */
interface ImageInfo {
    /** Clockwise rotation that makes the image upright. */
    val rotationDegrees: Int

    /** Capture time, in nanoseconds. */
    val timestamp: Long
}

/** An image of the stand-in camera: a frame of its image source. */
internal class FrameImageProxy(
    private val frame: Bitmap,
    timestampNanos: Long,
    private val onClose: () -> Unit = {},
) : ImageProxy {
    private val closed = AtomicBoolean(false)

    override val imageInfo: ImageInfo = object : ImageInfo {
        // Always 0 here: the image is taken as already upright.
        override val rotationDegrees: Int = 0
        override val timestamp: Long = timestampNanos
    }

    override fun toBitmap(): Bitmap {
        check(!closed.get()) { "Image is already closed" }
        return frame.copy(Bitmap.Config.ARGB_8888, true)
    }

    override fun close() {
        if (closed.compareAndSet(false, true)) onClose()
    }
}
