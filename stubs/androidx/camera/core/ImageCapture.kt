/*
 * Stand-in for androidx.camera.core.ImageCapture and ImageCaptureException (CameraX is an Android
 * aar): takes one photo with the bound camera.
 */
package androidx.camera.core

import java.util.concurrent.Executor

/** The still-capture use case. */
class ImageCapture private constructor(@Suppress("unused") private val captureMode: Int) : UseCase() {
    /**
     * Takes one photo. [callback] is called once, on [executor]: with the image (which it must
     * close), or with an error when the use case is not bound or the camera is closed.
     */
    fun takePicture(executor: Executor, callback: OnImageCapturedCallback) {
        val session = session
        if (session == null) {
            executor.execute {
                callback.onError(ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null))
            }
            return
        }
        // Capture mode changes nothing here: the photo is the camera's current picture.
        session.takePicture { image ->
            executor.execute {
                if (image != null) {
                    callback.onCaptureSuccess(image)
                } else {
                    callback.onError(ImageCaptureException(ERROR_CAMERA_CLOSED, "Camera is closed", null))
                }
            }
        }
    }

    /** Receives the result of [takePicture]. */
    abstract class OnImageCapturedCallback {
        /** The photo; it must be closed once used. */
        open fun onCaptureSuccess(image: ImageProxy) {
            image.close()
        }

        /** The photo could not be taken. */
        open fun onError(exception: ImageCaptureException) {}
    }

    /** Builds an [ImageCapture]. */
    class Builder {
        private var captureMode = CAPTURE_MODE_MINIMIZE_LATENCY

        /** Trades quality against latency. */
        fun setCaptureMode(captureMode: Int): Builder = apply { this.captureMode = captureMode }

        /** The capture use case. */
        fun build(): ImageCapture = ImageCapture(captureMode)
    }

    companion object {
        /** Best image quality. */
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0

        /** Shortest capture time. */
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1

        /** The camera closed before the photo was taken. */
        const val ERROR_CAMERA_CLOSED = 3

        /** The use case is not bound to a camera. */
        const val ERROR_INVALID_CAMERA = 4
    }
}

/** Why a photo could not be taken; [imageCaptureError] is one of ImageCapture's ERROR_ codes. */
class ImageCaptureException(
    val imageCaptureError: Int,
    message: String,
    cause: Throwable?,
) : Exception(message, cause)
