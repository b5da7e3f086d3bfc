/*
 * Stand-in for androidx.camera.core.ImageAnalysis (CameraX is an Android aar): delivers the bound
 * camera's frames to an analyzer on the analyzer's executor.
 */
package androidx.camera.core

import android.graphics.Bitmap
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The analysis use case. With [STRATEGY_KEEP_ONLY_LATEST] a frame that arrives while the previous
 * one is still open is dropped, so a slow analyzer never builds a queue.
 */
class ImageAnalysis private constructor(
    @Suppress("unused") private val backpressureStrategy: Int,
    @Suppress("unused") private val outputImageFormat: Int,
) : UseCase() {
    @Volatile
    private var analyzer: Pair<Executor, Analyzer>? = null
    private val imageOpen = AtomicBoolean(false)

    /** Frames go to [analyzer] on [executor]; each image must be closed by the analyzer. */
    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzer = executor to analyzer
    }

    /** Stops delivering frames. */
    fun clearAnalyzer() {
        analyzer = null
    }

    /** Passes one camera frame to the analyzer unless one is still open (camera thread). */
    internal fun deliver(frame: Bitmap, timestampNanos: Long) {
        val (executor, target) = analyzer ?: return
        // Frames are dropped while one is open under any strategy; the built strategy and format
        // change nothing.
        if (!imageOpen.compareAndSet(false, true)) return
        val image = FrameImageProxy(frame, timestampNanos) { imageOpen.set(false) }
        try {
            executor.execute { target.analyze(image) }
        } catch (e: RejectedExecutionException) {
            image.close()
        }
    }

    /** Receives camera frames. */
    fun interface Analyzer {
        /** Analyses [image] and closes it. */
        fun analyze(image: ImageProxy)
    }

    /** Builds an [ImageAnalysis]. */
    class Builder {
        private var backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST
        private var outputImageFormat = OUTPUT_IMAGE_FORMAT_YUV_420_888

        /** How frames are handled while the analyzer is busy. */
        fun setBackpressureStrategy(strategy: Int): Builder = apply { backpressureStrategy = strategy }

        /** The pixel format of the images. */
        fun setOutputImageFormat(format: Int): Builder = apply { outputImageFormat = format }

        /** The analysis use case. */
        fun build(): ImageAnalysis = ImageAnalysis(backpressureStrategy, outputImageFormat)
    }

    companion object {
        /** Drop frames while the analyzer holds an image. */
        const val STRATEGY_KEEP_ONLY_LATEST = 0

        /** YUV images. */
        const val OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1

        /** RGBA images. */
        const val OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2
    }
}
