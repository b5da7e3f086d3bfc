/*
 * Stand-in for androidx.camera.core.Preview (CameraX is an Android aar): hands the bound camera's
 * frames to a surface provider, such as PreviewView's.
 */
package androidx.camera.core

/** The preview use case: shows the camera's frames through a [SurfaceProvider]. */
class Preview private constructor() : UseCase() {
    @Volatile
    private var surfaceProvider: SurfaceProvider? = null

    @Volatile
    private var request: SurfaceRequest? = null

    /**
     * Sets where the preview is shown. While bound, the provider is asked for a surface at once,
     * on the calling thread; a previous provider's request is cancelled.
     */
    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        this.surfaceProvider = surfaceProvider
        request?.cancel()
        request = null
        if (session != null) requestSurface()
    }

    override fun onBound() = requestSurface()

    override fun onUnbound() {
        request?.cancel()
        request = null
    }

    /** Passes one camera frame to the current surface, if any (camera thread). */
    internal fun deliver(frame: android.graphics.Bitmap) {
        request?.deliver(frame)
    }

    private fun requestSurface() {
        val provider = surfaceProvider ?: return
        val newRequest = SurfaceRequest()
        request = newRequest
        provider.onSurfaceRequested(newRequest)
    }

    /** Provides the surface the preview draws on. */
    fun interface SurfaceProvider {
        /** Called when the camera needs a surface for [request]. */
        fun onSurfaceRequested(request: SurfaceRequest)
    }

    /** Builds a [Preview]. */
    class Builder {
        /** The preview use case. */
        fun build(): Preview = Preview()
    }
}
