package me.didit.sdk.features.document.upload

import android.graphics.Bitmap
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.ApiException
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.document.ui.DocumentCaptureSide
import me.didit.sdk.features.document.ui.DocumentUploadSide
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.NextStepResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends a document side to the OCR endpoint, from the camera or from a device file, and publishes
 * where the upload stands in [uploadStatus].
 */
class DocumentUploadManager {
    private val _uploadStatus = MutableStateFlow<UploadStatusState>(UploadStatusState.Idle)
    val uploadStatus: StateFlow<UploadStatusState> = _uploadStatus.asStateFlow()

    private val gson = Gson()
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /** A camera capture: cropped to the document's shape, with the recorded video segments and selfie. */
    suspend fun upload(
        image: Bitmap,
        documentType: DocumentType,
        country: String,
        side: DocumentCaptureSide,
        videoSegments: List<ByteArray>?,
        frontCameraImage: Bitmap?
    ) {
        _uploadStatus.value = UploadStatusState.Uploading
        val jpeg = withContext(Dispatchers.Default) {
            ImageProcessor.prepareForUpload(image, documentType) ?: ImageProcessor.compressToJpeg(image, 80)
        }
        val selfie = frontCameraImage?.let { ImageProcessor.compressToJpeg(it, 80) }
        send(documentType, country, side.name.lowercase(), "camera") {
            addFormDataPart("image", "${side.name.lowercase()}.jpg", jpeg.toRequestBody(JPEG))
            videoSegments.orEmpty().forEachIndexed { index, segment ->
                addFormDataPart("video_segments", "segment_$index.mjpeg", segment.toRequestBody(MJPEG))
            }
            selfie?.let { addFormDataPart("front_camera_image", "selfie.jpg", it.toRequestBody(JPEG)) }
        }
    }

    /** A file chosen on the device, already read and prepared by the upload screen. */
    suspend fun uploadFile(
        fileData: ByteArray,
        mimeType: String,
        documentType: DocumentType,
        country: String,
        side: DocumentUploadSide
    ) {
        _uploadStatus.value = UploadStatusState.Uploading
        val extension = mimeType.substringAfter('/').substringBefore(';').replace("jpeg", "jpg")
        send(documentType, country, side.name.lowercase(), "upload") {
            addFormDataPart("image", "${side.name.lowercase()}.$extension", fileData.toRequestBody(mimeType.toMediaType()))
        }
    }

    fun reset() {
        _uploadStatus.value = UploadStatusState.Idle
    }

    /**
     * Posts the multipart form. A refusal (4xx) shows the server's message; any other failure first
     * asks the session where it stands, since the upload may have been taken before the answer got lost.
     */
    private suspend fun send(
        documentType: DocumentType,
        country: String,
        side: String,
        captureMethod: String,
        files: MultipartBody.Builder.() -> Unit
    ) {
        val stepBefore = DiditSdk.sessionStepData?.currentStep
        try {
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("document_side", side)
                .addFormDataPart("document_type", documentType.apiValue)
                .addFormDataPart("issuing_state", country)
                .addFormDataPart("capture_method", captureMethod)
                .apply(files)
                .build()
            val context = DiditSdk.applicationContext ?: error("The SDK has not been started")
            val request = Request.Builder()
                .url(ApiConfig.url(ApiConfig.Endpoints.OCR))
                .post(body)
                .addHeader("Session-Token", ApiClient.getSessionToken() ?: error("No session token"))
                .addHeader("device_id", DeviceIdentifier.getDeviceId(context))
                .build()
            val response = withContext(Dispatchers.IO) {
                client.newCall(request).execute().use { response ->
                    _uploadStatus.value = UploadStatusState.Processing
                    val text = response.body?.string().orEmpty()
                    if (!response.isSuccessful) throw ApiException(response.code, detailOf(text))
                    gson.fromJson(text, NextStepResponse::class.java)
                }
            }
            _uploadStatus.value = UploadStatusState.Success(response)
        } catch (e: Exception) {
            SdkLogger.e { "[DocumentUploadManager] Upload failed: ${e.message}" }
            if (StepRecovery.shouldRecoverAfterPostFailure(e)) {
                val recovered = StepRecovery.refreshCurrentStepUntilSuccess("document upload")
                if (recovered.currentStep != stepBefore) {
                    _uploadStatus.value = UploadStatusState.Advanced(recovered.currentStep)
                    return
                }
            }
            _uploadStatus.value = UploadStatusState.Error(e.message ?: "Upload failed")
        }
    }

    private fun detailOf(text: String): String =
        runCatching { gson.fromJson(text, JsonObject::class.java).get("detail").asString }.getOrNull()
            ?: "Upload failed"

    private companion object {
        val JPEG = "image/jpeg".toMediaType()
        val MJPEG = "video/x-motion-jpeg".toMediaType()
    }
}
