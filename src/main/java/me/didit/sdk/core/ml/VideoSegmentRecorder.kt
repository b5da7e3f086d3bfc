package me.didit.sdk.core.ml

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import me.didit.sdk.core.utils.SdkLogger

/**
 * Records the camera frames of a capture as short motion-JPEG segments in the app's cache.
 *
 * Each frame is scaled down to at most [MAX_WIDTH] px wide and appended as a JPEG (quality
 * [JPEG_QUALITY]) to the current segment file; a new segment begins every [SEGMENT_DURATION_MS]
 * of frames, and only the last [MAX_SEGMENTS] are kept. Frames may arrive on any thread.
 *
 * The document screen calls [start], [appendFrame] and [stop]; the face screen calls
 * [processFrame], which starts recording on its first frame, and [cleanup].
 */
class VideoSegmentRecorder(context: Context) {
    /**
     * All segments live in one cache subfolder. openSegment creates it again each time, so a
     * cleared cache does not stop recording.
     */
    private val directory = File(context.cacheDir, "didit_video_segments")
    private val lock = Any()

    /**
     * recording, segments, output, segmentStartNanos and segmentCount are only touched under lock,
     * since frames arrive on any thread.
     */
    private var recording = false
    private val segments = ArrayDeque<File>()
    private var output: FileOutputStream? = null
    private var segmentStartNanos = 0L
    /**
     * Numbers segments within one recording, so two opened in the same millisecond still get
     * distinct names.
     */
    private var segmentCount = 0

    /** Starts recording; frames passed before this are ignored. Does nothing while recording. */
    fun start() {
        synchronized(lock) {
            if (recording) return
            recording = true
            segmentCount = 0
        }
    }

    /** Appends [frame] to the current segment while recording. The frame is not recycled. */
    fun appendFrame(frame: Bitmap) {
        // This unlocked pre-check skips encoding while stopped. The lock is not held during the
        // slow JPEG encoding.
        if (!synchronized(lock) { recording }) return
        val jpeg = encode(frame) ?: return
        synchronized(lock) {
            // Checked again because stop may have run during the encode, and a late frame must not
            // reopen a segment.
            if (!recording) return
            try {
                val now = System.nanoTime()
                // The open stream is reused while its segment is under 2 000 ms × 1 000 000 = 2e9
                // ns old. For example, a frame at 2.1 s opens the next segment.
                val stream = output?.takeIf { now - segmentStartNanos < SEGMENT_DURATION_MS * 1_000_000 }
                    ?: openSegment(now)
                stream.write(jpeg)
            } catch (e: IOException) {
                if (SdkLogger.isEnabled) {
                    Log.e("DiditSDK", "[VideoSegmentRecorder] Writing a frame failed: ${e.message}")
                }
            }
        }
    }

    /**
     * Stops recording and returns the segment files, oldest first. The caller owns them (reads and
     * deletes them); the recorder forgets them.
     */
    fun stop(): List<File> {
        synchronized(lock) {
            recording = false
            closeSegment()
            // Segments with no bytes are deleted here rather than handed to the caller.
            val files = segments.filter { it.length() > 0 }
            segments.filter { it.length() == 0L }.forEach { it.delete() }
            segments.clear()
            return files
        }
    }

    /** Records [bitmap], starting the recording on the first frame. */
    fun processFrame(bitmap: Bitmap) {
        // start does nothing while already recording, so calling it on every frame only starts
        // once.
        start()
        appendFrame(bitmap)
    }

    /** Stops recording and deletes its segment files. */
    fun cleanup() {
        // stop gives the files to its caller, so cleanup has to delete them itself.
        stop().forEach { it.delete() }
    }

    /** Opens a new segment file, dropping the oldest beyond [MAX_SEGMENTS]. Called under [lock]. */
    private fun openSegment(now: Long): FileOutputStream {
        closeSegment()
        directory.mkdirs()
        val file = File(directory, "segment_${System.currentTimeMillis()}_${segmentCount++}.mjpeg")
        val stream = FileOutputStream(file)
        segments.addLast(file)
        // With 3 segments of 2 s, roughly the last 6 s of frames are kept. Older files are deleted
        // from disk.
        while (segments.size > MAX_SEGMENTS) segments.removeFirst().delete()
        output = stream
        segmentStartNanos = now
        return stream
    }

    private fun closeSegment() {
        try {
            output?.close()
        } catch (e: IOException) {
            if (SdkLogger.isEnabled) {
                Log.e("DiditSDK", "[VideoSegmentRecorder] Closing a segment failed: ${e.message}")
            }
        }
        output = null
    }

    /** The frame as a JPEG, scaled down to [MAX_WIDTH] when wider; null if it cannot be encoded. */
    private fun encode(frame: Bitmap): ByteArray? {
        return try {
            val scaled = if (frame.width > MAX_WIDTH) {
                // Keeps the aspect ratio: for example, 1920×1080 becomes 480×270. The Long math
                // avoids Int overflow, and the height is at least 1 px.
                val height = (frame.height.toLong() * MAX_WIDTH / frame.width).toInt().coerceAtLeast(1)
                Bitmap.createScaledBitmap(frame, MAX_WIDTH, height, true)
            } else {
                frame
            }
            val bytes = ByteArrayOutputStream()
            val encoded = scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bytes)
            // Only the scaled copy is recycled; the caller's frame stays the caller's.
            if (scaled !== frame) scaled.recycle()
            if (encoded) bytes.toByteArray() else null
        } catch (e: Exception) {
            if (SdkLogger.isEnabled) {
                Log.e("DiditSDK", "[VideoSegmentRecorder] Encoding a frame failed: ${e.message}")
            }
            null
        }
    }

    private companion object {
        const val MAX_WIDTH = 480
        const val JPEG_QUALITY = 60
        const val SEGMENT_DURATION_MS = 2_000L
        const val MAX_SEGMENTS = 3
    }
}
