package me.didit.sdk.features.face

import android.content.Context
import android.graphics.Bitmap
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.face.models.FaceUploadState
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends a captured face, with the video segments recorded before it, to the face analysis endpoint
 * and publishes where the upload stands in [uploadState].
 */
class FaceUploadManager(private val context: Context) {
    private val _uploadState = MutableStateFlow<FaceUploadState>(FaceUploadState.Idle)
    val uploadState: StateFlow<FaceUploadState> = _uploadState.asStateFlow()

    private val gson = Gson()
    /**
     * The read and write timeouts are double the connect timeout (60 s vs 30 s), since the body
     * can carry several video segments.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Posts the face as a JPEG with the segment files of [videoPaths], which are deleted once read.
     * A refusal (4xx) carries the server's message, whether another capture may be tried and the
     * step the session is at when it has moved on; any other failure may be retried.
     */
    suspend fun uploadFace(faceImage: Bitmap, videoPaths: List<String>?, isAutoCapture: Boolean) {
        // Set before the body is built, so the status shows while the JPEG is compressed and the
        // segment files are read.
        _uploadState.value = FaceUploadState.Uploading
        // Every path ends in Success or Error: either the result of the try or the Error from the
        // catch.
        _uploadState.value = try {
            val body = withContext(Dispatchers.IO) {
                MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("face_image", "face.jpg", ImageProcessor.compressToJpeg(faceImage, JPEG_QUALITY).toRequestBody(JPEG))
                    .addFormDataPart("is_auto_capture", isAutoCapture.toString())
                    .apply {
                        // Paths that are not existing regular files are skipped, and the indexes
                        // count only kept files, e.g. paths [a, missing, b] give segment_0 and
                        // segment_1. Each file is deleted right after it is read, so a failed
                        // request cannot send the same segments again.
                        videoPaths.orEmpty().map(::File).filter { it.isFile }.forEachIndexed { index, file ->
                            addFormDataPart("video_segments", "segment_$index.mjpeg", file.readBytes().toRequestBody(MJPEG))
                            file.delete()
                        }
                    }
                    .build()
            }
            val request = Request.Builder()
                .url(ApiConfig.url(ApiConfig.Endpoints.FACE_ANALYZE))
                .post(body)
                .addHeader("Session-Token", ApiClient.getSessionToken() ?: error("No session token"))
                .addHeader("device_id", DeviceIdentifier.getDeviceId(context))
                .build()
            withContext(Dispatchers.IO) {
                client.newCall(request).execute().use { response ->
                    _uploadState.value = FaceUploadState.Processing
                    val text = response.body?.string().orEmpty()
                    when {
                        response.isSuccessful -> FaceUploadState.Success(gson.fromJson(text, NextStepResponse::class.java))
                        // Only a 4xx is read as a refusal; other status codes always allow a
                        // retry.
                        response.code in 400..499 -> refusal(text)
                        else -> FaceUploadState.Error("Face analysis failed (${response.code})", canRetry = true, nextStep = null)
                    }
                }
            }
        } catch (e: Exception) {
            SdkLogger.e { "[FaceUploadManager] Upload failed: ${e.message}" }
            // A failure with no message gives an empty message.
            FaceUploadState.Error(e.message ?: "", canRetry = true, nextStep = null)
        }
    }

    /** Back to Idle, which hides the status sheet. */
    fun reset() {
        _uploadState.value = FaceUploadState.Idle
    }

    /** A 4xx answer `{"detail", "can_retry", "next_step"}`; a missing can_retry allows a retry. */
    private fun refusal(text: String): FaceUploadState.Error {
        // A body that is not a JSON object leaves json null. The refusal then has an empty
        // message, allows a retry, and has no next step.
        val json = runCatching { gson.fromJson(text, JsonObject::class.java) }.getOrNull()
        // Only primitive fields are read, so an object, array or null in place of a field counts
        // as missing rather than throwing.
        fun field(name: String) = json?.get(name)?.takeIf { it.isJsonPrimitive }
        return FaceUploadState.Error(
            message = field("detail")?.asString ?: "",
            canRetry = field("can_retry")?.asBoolean ?: true,
            nextStep = field("next_step")?.asString?.let { SessionCurrentStep.from(it) }
        )
    }

    private companion object {
        const val JPEG_QUALITY = 90
        val JPEG = "image/jpeg".toMediaType()
        val MJPEG = "video/x-motion-jpeg".toMediaType()
    }
}
