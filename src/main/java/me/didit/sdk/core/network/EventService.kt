/*
 * Sends session analytics events to the backend as multipart POST requests on a background IO
 * coroutine, so callers never block and never see a failure. The convenience methods build an
 * event type, component, step and details map, and all of them end in sendEvent. sendEvent reads
 * the current session id, token and application context from the shared SDK state and drops the
 * event if any of them is missing. Each request merges two fixed platform fields into the details
 * JSON, adds device info and, when bytes are given, a JPEG file part. Errors are caught and only
 * logged when SDK logging is enabled.
 */
package me.didit.sdk.core.network

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.DeviceInfo
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.SessionEventType
import android.util.Log
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Fire-and-forget event tracking service.
 * Sends session events to the backend.
 */
object EventService {
    /**
     * SupervisorJob keeps one failing event coroutine from cancelling the scope, so later sends
     * still launch; the IO dispatcher suits the blocking execute call below.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()
    /**
     * One shared client whose 10-second connect, read and write timeouts limit how long each
     * background send can hang.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Returns at once with no result; events launched close together run in parallel on IO
     * threads, so their arrival order is not fixed.
     */
    fun sendEvent(
        eventType: SessionEventType,
        component: SessionEventComponent,
        step: SessionEventStep,
        details: Map<String, Any?> = emptyMap(),
        file: ByteArray? = null
    ) {
        scope.launch {
            try {
                // A missing session id, token or context ends the coroutine silently: nothing is
                // sent and nothing is logged.
                val sessionId = DiditSdk.getSessionId() ?: return@launch
                val sessionToken = ApiClient.getSessionToken() ?: return@launch
                val context = DiditSdk.applicationContext ?: return@launch

                // Uses "UNKNOWN" when there is no step data or no current step.
                val featureStep = DiditSdk.sessionStepData
                    ?.currentStep?.value ?: "UNKNOWN"

                val builder = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("event_type", eventType.value)
                    .addFormDataPart("component", component.value)
                    .addFormDataPart("feature_step", featureStep)
                    .addFormDataPart("step", step.value)
                    .addFormDataPart("sent_at", System.currentTimeMillis().toString())

                // Details
                val enrichedDetails = details.toMutableMap()
                // These keys are set after copying the caller's map, so they overwrite any caller
                // keys with the same names.
                enrichedDetails["integration_type"] = "sdk-android"
                enrichedDetails["sdk_version"] = "3.5.5"
                val detailsJson = gson.toJson(enrichedDetails)
                builder.addFormDataPart("details", detailsJson)

                // Device info
                val deviceInfo = DeviceInfo.current(context)
                builder.addFormDataPart("device_info", deviceInfo.toJson())

                // File attachment
                file?.let {
                    // The part is always named document.jpg with an image/jpeg type, whatever the
                    // bytes really are.
                    builder.addFormDataPart(
                        "file",
                        "document.jpg",
                        it.toRequestBody("image/jpeg".toMediaType())
                    )
                }

                val url = ApiConfig.url(ApiConfig.Endpoints.events(sessionId))
                val request = Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .addHeader("Session-Token", sessionToken)
                    .addHeader("device_id", DeviceIdentifier.getDeviceId(context))
                    .build()

                // The response body is never read and the status code is only logged, so an HTTP
                // error status is not treated as a failure.
                val response = okHttpClient.newCall(request).execute()
                response.close()

                if (SdkLogger.isEnabled) {
                    Log.d("DiditSDK", "[EventService] Event sent: ${eventType.value}/${step.value} (${response.code})")
                }
            } catch (e: Exception) {
                // Network and serialization exceptions are swallowed here and never reach the
                // caller.
                if (SdkLogger.isEnabled) {
                    Log.e("DiditSDK", "[EventService] Failed to send event: ${e.message}")
                }
            }
        }
    }

    // --- Convenience methods ---

    fun stepRendered(step: SessionEventStep) {
        sendEvent(SessionEventType.STEP_RENDERED, SessionEventComponent.PRIMARY_BUTTON, step)
    }

    fun formSubmitted(step: SessionEventStep, details: Map<String, Any?> = emptyMap()) {
        sendEvent(SessionEventType.FORM_SUBMITTED, SessionEventComponent.PRIMARY_BUTTON, step, details)
    }

    fun attemptFailed(step: SessionEventStep, component: SessionEventComponent, error: String, additionalDetails: Map<String, Any?> = emptyMap()) {
        // The caller's additionalDetails go in after "error", so a key named "error" there
        // replaces the error argument.
        val details = mutableMapOf<String, Any?>("error" to error)
        details.putAll(additionalDetails)
        sendEvent(SessionEventType.ATTEMPT_FAILED, component, step, details)
    }

    fun buttonClicked(component: SessionEventComponent, step: SessionEventStep, buttonText: String, additionalDetails: Map<String, Any?> = emptyMap()) {
        val details = mutableMapOf<String, Any?>(
            "button_type" to "button",
            "button_text" to buttonText
        )
        // Entries in additionalDetails replace button_type or button_text when they use the same
        // keys.
        details.putAll(additionalDetails)
        sendEvent(SessionEventType.BUTTON_CLICKED, component, step, details)
    }

    fun documentCaptured(isFront: Boolean, imageData: ByteArray, fileHash: String, lenVideoBlobs: Int = 0, fileType: String = "image/jpeg") {
        // Sends the captured image bytes as the file part and marks it not submitted (is_submit
        // false).
        val step = if (isFront) SessionEventStep.DOCUMENT_CAPTURE_FRONT else SessionEventStep.DOCUMENT_CAPTURE_BACK
        sendEvent(
            SessionEventType.FILE_UPLOADED,
            SessionEventComponent.DOCUMENT_CAMERA,
            step,
            mapOf("file_hash" to fileHash, "len_video_blobs" to lenVideoBlobs, "is_submit" to false, "file_type" to fileType),
            imageData
        )
    }

    fun documentUploaded(isFront: Boolean, imageData: ByteArray, fileHash: String, fileType: String = "image/jpeg") {
        val step = if (isFront) SessionEventStep.DOCUMENT_UPLOAD_FRONT else SessionEventStep.DOCUMENT_UPLOAD_BACK
        sendEvent(
            SessionEventType.FILE_UPLOADED,
            SessionEventComponent.DOCUMENT_UPLOAD_INPUT,
            step,
            mapOf("file_hash" to fileHash, "is_submit" to false, "file_type" to fileType),
            imageData
        )
    }

    /**
     * PDF bytes are never attached; for that file type only the hash and type are sent.
     */
    fun poaUploaded(imageData: ByteArray?, fileHash: String, fileType: String) {
        sendEvent(
            SessionEventType.FILE_UPLOADED,
            SessionEventComponent.POA_UPLOAD_INPUT,
            SessionEventStep.POA_UPLOAD_DOCUMENT,
            mapOf("file_hash" to fileHash, "is_submit" to false, "file_type" to fileType),
            if (fileType == "application/pdf") null else imageData
        )
    }

    fun cameraErrorLog(error: String, step: SessionEventStep, component: SessionEventComponent, errorDetails: Any? = null, additionalDetails: Map<String, Any?> = emptyMap()) {
        // Strings pass through unchanged and null becomes an empty string; any other value is
        // turned into Gson JSON, and toString is used if that throws.
        val errorDetailsString = try {
            when (errorDetails) {
                is String -> errorDetails
                null -> ""
                else -> gson.toJson(errorDetails)
            }
        } catch (e: Exception) {
            errorDetails?.toString() ?: ""
        }
        // For example, a 700-character string becomes its first 600 characters plus "...", 603 in
        // total; a string of exactly 600 is kept as it is.
        val truncated = if (errorDetailsString.length > 600) errorDetailsString.take(600) + "..." else errorDetailsString
        log(step, mutableMapOf<String, Any?>("error" to error, "errorDetailsString" to truncated).apply { putAll(additionalDetails) }, component)
    }

    fun questionnaireSubmitted(questionnaireId: String, isError: Boolean, errorMessage: String? = null) {
        val details = mutableMapOf<String, Any?>("questionnaire_id" to questionnaireId, "is_error" to isError)
        // error_message is added only when a message is given.
        errorMessage?.let { details["error_message"] = it }
        formSubmitted(SessionEventStep.QUESTIONNAIRE_VIEW, details)
    }

    fun log(step: SessionEventStep, details: Map<String, Any?>, component: SessionEventComponent = SessionEventComponent.PRIMARY_BUTTON) {
        sendEvent(SessionEventType.LOG, component, step, details)
    }

    /**
     * Gives lowercase hex, two characters per byte, so the 32-byte digest becomes 64 characters; a
     * byte 0x0a becomes "0a".
     */
    fun sha256Hash(data: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(data)
        return hash.joinToString("") { "%02x".format(it) }
    }
}
