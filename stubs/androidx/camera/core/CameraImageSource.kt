/*
 * Part of the CameraX stand-in (androidx.camera is an Android aar, and a camera is a device): the
 * picture the stand-in camera "sees". Not a CameraX class.
 */
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import java.io.IOException

/**
 * Where the stand-in camera's preview frames and photos come from: the image file named by the
 * system property [PROPERTY] (a PNG or JPEG path), read each time a camera session starts, else a
 * blank mid-grey frame of [BLANK_WIDTH] x [BLANK_HEIGHT].
 */
object CameraImageSource {
    /** System property holding the path of the image the camera shows. */
    const val PROPERTY = "didit.camera.image"

    /** Width of the blank frame used when no image is set. */
    const val BLANK_WIDTH = 1280

    /** Height of the blank frame used when no image is set. */
    const val BLANK_HEIGHT = 800

    private const val MID_GREY = 0xFF808080.toInt()

    /** Decodes the image named by [PROPERTY]; a blank frame when it is unset or unreadable. */
    fun load(): Bitmap {
        val path = System.getProperty(PROPERTY)
        if (!path.isNullOrBlank()) {
            // Decoded from the file's bytes: BitmapFactory.decodeFile's own file handling needs JDK
            // module access that a test JVM may not grant.
            val image = try {
                val bytes = File(path).readBytes()
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } catch (e: IOException) {
                null
            }
            if (image != null) return image
            Log.w("CameraX", "Camera image $path cannot be read; using a blank frame")
        }
        return Bitmap.createBitmap(BLANK_WIDTH, BLANK_HEIGHT, Bitmap.Config.ARGB_8888).apply {
            eraseColor(MID_GREY)
        }
    }
}
