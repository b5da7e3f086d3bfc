/*
 * Stand-in for androidx.camera.core.SurfaceRequest (CameraX is an Android aar). A real request is
 * answered with an android.view.Surface; this stand-in's is answered with a frame consumer, which
 * receives each preview frame as a Bitmap.
 */
package androidx.camera.core

import android.graphics.Bitmap

/** A camera's request for somewhere to show its preview frames. */
class SurfaceRequest internal constructor() {
    @Volatile
    private var consumer: ((Bitmap) -> Unit)? = null

    @Volatile
    private var cancelled = false

    /**
     * Answers the request: [consumer] receives each preview frame, on the camera's thread, until
     * the request is cancelled (the preview is unbound or given another provider). The frames
     * belong to the camera and must not be recycled.
     */
    fun provideFrameConsumer(consumer: (Bitmap) -> Unit) {
        this.consumer = consumer
    }

    internal fun deliver(frame: Bitmap) {
        if (!cancelled) consumer?.invoke(frame)
    }

    internal fun cancel() {
        cancelled = true
        consumer = null
    }
}
