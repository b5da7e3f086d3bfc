/*
 * Part of the CameraX stand-in (androidx.camera is an Android aar, and a camera is a device): one
 * bound camera. While its lifecycle owner is at least STARTED it is open and, on its own thread,
 * shows the picture of CameraImageSource (read when it opens) at about 10 frames a second to the
 * bound Preview and ImageAnalysis, and takes photos of it. Not a CameraX class.
 */
package androidx.camera.core.impl

import android.graphics.Bitmap
import android.util.Log
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraImageSource
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.FrameImageProxy
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** The camera of one lens bound to one lifecycle owner, with its use cases. */
internal class CameraSession(
    val lifecycleOwner: LifecycleOwner,
    val lensFacing: Int,
    private val onEnded: (CameraSession) -> Unit,
) : Camera, CameraControl, CameraInfo, LifecycleEventObserver {
    private val useCases = CopyOnWriteArrayList<UseCase>()

    /** The camera thread; null while the camera is closed. */
    @Volatile
    private var thread: ScheduledExecutorService? = null

    @Volatile
    private var picture: Bitmap? = null

    @Volatile
    private var torchOn = false
    private var ended = false

    override val cameraControl: CameraControl get() = this
    override val cameraInfo: CameraInfo get() = this

    /** Starts following the owner's lifecycle, which opens the camera once it is STARTED. */
    fun begin() = lifecycleOwner.lifecycle.addObserver(this)

    fun attach(useCase: UseCase) {
        useCase.session = this
        useCases += useCase
        useCase.onBound()
    }

    /** Unbinds [useCase]; the session ends with its last use case. */
    fun detach(useCase: UseCase) {
        if (!useCases.remove(useCase)) return
        useCase.session = null
        useCase.onUnbound()
        if (useCases.isEmpty()) end()
    }

    /** Unbinds every use case, closes the camera and stops following the lifecycle. */
    fun end() {
        if (ended) return
        ended = true
        lifecycleOwner.lifecycle.removeObserver(this)
        useCases.forEach { detach(it) }
        close()
        onEnded(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> open()
            Lifecycle.Event.ON_STOP -> close()
            Lifecycle.Event.ON_DESTROY -> end()
            else -> Unit
        }
    }

    /**
     * Takes a photo on the camera thread; [onResult] gets the image, or null when the camera is
     * closed (or closes before the photo is taken).
     */
    fun takePicture(onResult: (ImageProxy?) -> Unit) {
        val camera = thread ?: return onResult(null)
        try {
            camera.execute {
                val frame = picture
                onResult(if (thread === camera && frame != null) FrameImageProxy(frame, System.nanoTime()) else null)
            }
        } catch (e: RejectedExecutionException) {
            onResult(null)
        }
    }

    override fun enableTorch(torch: Boolean) {
        // Without a flash unit, or while the camera is closed, this does nothing; CameraX fails
        // the returned future instead.
        if (hasFlashUnit() && thread != null) torchOn = torch
    }

    /**
     * Fixed by lens here: only a back lens has a flash.
     */
    override fun hasFlashUnit(): Boolean = lensFacing == CameraSelector.LENS_FACING_BACK

    private fun open() {
        if (thread != null) return
        picture = CameraImageSource.load()
        val camera = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "CameraX stand-in, lens $lensFacing").apply { isDaemon = true }
        }
        thread = camera
        camera.scheduleAtFixedRate(::deliverFrame, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS)
    }

    /** Stops the frames; a photo already asked for still gets its (null) answer. */
    private fun close() {
        thread?.shutdown()
        thread = null
        torchOn = false
    }

    private fun deliverFrame() {
        val frame = picture ?: return
        val timestamp = System.nanoTime()
        try {
            for (useCase in useCases) {
                when (useCase) {
                    is Preview -> useCase.deliver(frame)
                    is ImageAnalysis -> useCase.deliver(frame, timestamp)
                }
            }
        } catch (e: RuntimeException) {
            // A failing consumer must not end the repeating task, which would freeze the camera.
            Log.e("CameraX", "Frame delivery failed", e)
        }
    }

    private companion object {
        const val FRAME_INTERVAL_MS = 100L
    }
}
