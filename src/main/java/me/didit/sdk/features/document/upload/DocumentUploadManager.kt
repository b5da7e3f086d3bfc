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
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.document.ui.DocumentCaptureSide
import me.didit.sdk.features.document.ui.DocumentUploadSide
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.PoaDocumentType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends a document side to the OCR endpoint, from the camera or from a device file, or a proof of
 * address to its OCR endpoint, and publishes where the upload stands in [uploadStatus].
 */
class DocumentUploadManager {
    private val _uploadStatus = MutableStateFlow<UploadStatusState>(UploadStatusState.Idle)
    val uploadStatus: StateFlow<UploadStatusState> = _uploadStatus.asStateFlow()

    private val _needsPassword = MutableStateFlow(false)
    /** The server could not open the PDF sent for a proof of address without (the right) password. */
    val needsPassword: StateFlow<Boolean> = _needsPassword.asStateFlow()

    private val _isIncorrectPassword = MutableStateFlow(false)
    /** The password sent with the last proof of address was refused as incorrect. */
    val isIncorrectPassword: StateFlow<Boolean> = _isIncorrectPassword.asStateFlow()

    private val gson = Gson()
    /**
     * Read and write get 60 s, twice the connect timeout, so large multipart bodies have time to
     * transfer.
     */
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
        // Set before compressing, so the screen shows loading at once.
        _uploadStatus.value = UploadStatusState.Uploading
        val jpeg = withContext(Dispatchers.Default) {
            // Compression runs off the main thread. When prepareForUpload returns null, the whole
            // image is sent as a JPEG at quality 80.
            ImageProcessor.prepareForUpload(image, documentType) ?: ImageProcessor.compressToJpeg(image, 80)
        }
        // The selfie is compressed on the caller's dispatcher, outside the withContext block
        // above.
        val selfie = frontCameraImage?.let { ImageProcessor.compressToJpeg(it, 80) }
        // The side name is lowercased, so FRONT is sent as "front" and the file part is named
        // "front.jpg".
        send(documentType, country, side.name.lowercase(), "camera") {
            addFormDataPart("image", "${side.name.lowercase()}.jpg", jpeg.toRequestBody(JPEG))
            // The segments share one field, named segment_0.mjpeg, segment_1.mjpeg and so on; a
            // null list sends none.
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
        // Examples: "image/jpeg; q=1" gives "jpg", "image/png" gives "png" and "application/pdf"
        // gives "pdf".
        val extension = mimeType.substringAfter('/').substringBefore(';').replace("jpeg", "jpg")
        send(documentType, country, side.name.lowercase(), "upload") {
            addFormDataPart("image", "${side.name.lowercase()}.$extension", fileData.toRequestBody(mimeType.toMediaType()))
        }
    }

    /**
     * A proof-of-address document (a JPEG, TIFF or PDF, sent as it is) with the chosen type and
     * country, and the password of an encrypted PDF. When the server asks for the PDF's password,
     * or refuses the one sent, [needsPassword] is raised and the status goes back to idle, so the
     * same file can be sent again with a password.
     */
    suspend fun uploadPoa(
        fileData: ByteArray,
        mimeType: String,
        documentType: PoaDocumentType?,
        countryCode: String?,
        password: String?
    ) {
        _uploadStatus.value = UploadStatusState.Uploading
        // The incorrect flag is cleared on each attempt; needsPassword is left for
        // resetPasswordState.
        _isIncorrectPassword.value = false
        // Reported before the post, so the event is sent even when the upload then fails.
        EventService.poaUploaded(fileData, EventService.sha256Hash(fileData), mimeType)
        val extension = mimeType.substringAfter('/').substringBefore(';').replace("jpeg", "jpg")
        post(ApiConfig.Endpoints.POA_OCR, "proof of address upload") {
            // Each optional field is left out of the form when it is null.
            documentType?.let { addFormDataPart("document_type", it.apiValue) }
            countryCode?.let { addFormDataPart("issuing_state", it) }
            password?.let { addFormDataPart("password", it) }
            addFormDataPart("document", "document.$extension", fileData.toRequestBody(mimeType.toMediaType()))
        }
    }

    fun reset() {
        // Only the status is reset; the password flags are left as they are.
        _uploadStatus.value = UploadStatusState.Idle
    }

    /** Lowers [needsPassword] once the password was asked for; [isIncorrectPassword] stays for the dialog's message. */
    fun resetPasswordState() {
        _needsPassword.value = false
    }

    private suspend fun send(
        documentType: DocumentType,
        country: String,
        side: String,
        captureMethod: String,
        files: MultipartBody.Builder.() -> Unit
    ) = post(ApiConfig.Endpoints.OCR, "document upload") {
        addFormDataPart("document_side", side)
        addFormDataPart("document_type", documentType.apiValue)
        addFormDataPart("issuing_state", country)
        addFormDataPart("capture_method", captureMethod)
        files()
    }

    /**
     * Posts the multipart form to [endpoint]. A refusal (4xx) shows the server's message; any other
     * failure first asks the session where it stands, since the upload may have been taken before
     * the answer got lost.
     */
    private suspend fun post(endpoint: String, reason: String, fields: MultipartBody.Builder.() -> Unit) {
        // Taken before sending, so a failure can tell whether the session has moved on since.
        val stepBefore = DiditSdk.sessionStepData?.currentStep
        try {
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .apply(fields)
                .build()
            // A missing context or token throws inside the try block and is handled by the catch
            // below like any other failure.
            val context = DiditSdk.applicationContext ?: error("The SDK has not been started")
            val request = Request.Builder()
                .url(ApiConfig.url(endpoint))
                .post(body)
                .addHeader("Session-Token", ApiClient.getSessionToken() ?: error("No session token"))
                .addHeader("device_id", DeviceIdentifier.getDeviceId(context))
                .build()
            val response = withContext(Dispatchers.IO) {
                // use closes the response. Processing is set once the response has arrived, before
                // its body is read.
                client.newCall(request).execute().use { response ->
                    _uploadStatus.value = UploadStatusState.Processing
                    val text = response.body?.string().orEmpty()
                    if (!response.isSuccessful) {
                        // A password refusal is checked before the generic error, so it does not
                        // surface as an ordinary Error.
                        passwordRefusalOf(text)?.let { throw it }
                        throw ApiException(response.code, detailOf(text))
                    }
                    gson.fromJson(text, NextStepResponse::class.java)
                }
            }
            _uploadStatus.value = UploadStatusState.Success(response)
        } catch (e: PasswordRefusal) {
            _isIncorrectPassword.value = e.incorrect
            _needsPassword.value = true
            _uploadStatus.value = UploadStatusState.Idle
        } catch (e: Exception) {
            SdkLogger.e { "[DocumentUploadManager] Upload failed: ${e.message}" }
            if (StepRecovery.shouldRecoverAfterPostFailure(e)) {
                val recovered = StepRecovery.refreshCurrentStepUntilSuccess(reason)
                // If the session step is unchanged, the failure falls through and is shown as an
                // Error.
                if (recovered.currentStep != stepBefore) {
                    _uploadStatus.value = UploadStatusState.Advanced(recovered.currentStep)
                    return
                }
            }
            _uploadStatus.value = UploadStatusState.Error(e.message ?: "Upload failed")
        }
    }

    /**
     * {"detail":"Blurry image"} gives "Blurry image"; text that is not JSON, or has no detail,
     * gives "Upload failed".
     */
    private fun detailOf(text: String): String =
        runCatching { gson.fromJson(text, JsonObject::class.java).get("detail").asString }.getOrNull()
            ?: "Upload failed"

    /** The refusal of an encrypted PDF, from the error `code` of the answer; null for any other error. */
    private fun passwordRefusalOf(text: String): PasswordRefusal? =
        when (runCatching { gson.fromJson(text, JsonObject::class.java).get("code").asString }.getOrNull()) {
            PASSWORD_REQUIRED -> PasswordRefusal(incorrect = false)
            PASSWORD_INCORRECT -> PasswordRefusal(incorrect = true)
            else -> null
        }

    /** The server needs the PDF's password: none was sent, or [incorrect] when the one sent is wrong. */
    private class PasswordRefusal(val incorrect: Boolean) : Exception("PDF password required")

    private companion object {
        val JPEG = "image/jpeg".toMediaType()
        val MJPEG = "video/x-motion-jpeg".toMediaType()
        const val PASSWORD_REQUIRED = "pdf_password_required"
        const val PASSWORD_INCORRECT = "pdf_password_incorrect"
    }
}
