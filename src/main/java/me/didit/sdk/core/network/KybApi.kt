/*
 * Wraps each KYB endpoint in a suspend function that returns a Result. Each call builds the URL,
 * adding an encoded node_id query when one is given, and sends a Gson-serialized POST, a bare GET
 * or a multipart upload with the Session-Token header. It runs the call synchronously with
 * execute() on whichever thread the caller's coroutine occupies. handleResponse decodes the body
 * into the expected model or throws ApiException, and runApiCall turns any thrown exception into
 * Result.failure. The only shared state is the immutable client, Gson instance and media type, so
 * calls carry no ordering requirements between them.
 */
package me.didit.sdk.core.network

import android.util.Log
import com.google.gson.Gson
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.kyb.KybCheckResponse
import me.didit.sdk.models.kyb.KybDocumentUploadResponse
import me.didit.sdk.models.kyb.KybKeyPeopleSubmitPayload
import me.didit.sdk.models.kyb.KybSearchPayload
import me.didit.sdk.models.kyb.KybSearchResponse
import me.didit.sdk.models.kyb.KybSelectPayload
import me.didit.sdk.models.kyb.KybSendPartyEmailPayload
import me.didit.sdk.models.kyb.KybSendPartyEmailResponse
import me.didit.sdk.models.kyb.KybSubmitPayload
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Low-level HTTP client for the KYB API.
 *
 * Every request carries the session token in the `Session-Token` header.
 */
object KybApi {

    /**
     * A single client is reused by every endpoint so connections can be pooled. Reads and writes
     * get 60 seconds, double the connect timeout, which leaves room for slow searches and document
     * uploads.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()
    private val jsonMediaType = "application/json".toMediaType()

    /**
     * Callers pass already-serialized JSON. The builder sets the POST body type from
     * jsonMediaType, and the explicit Content-Type header repeats the same value.
     */
    private fun buildJsonRequest(url: String, json: String, sessionToken: String): Request {
        return Request.Builder()
            .url(url)
            .post(json.toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .addHeader("Session-Token", sessionToken)
            .build()
    }

    /**
     * The body is read exactly once with string(), which consumes the stream, so the same text
     * serves both the error path and the success path.
     */
    private fun <T> handleResponse(response: Response, type: Class<T>): T {
        val bodyString = response.body?.string()

        if (!response.isSuccessful) {
            if (SdkLogger.isEnabled) Log.e("DiditSDK", "[KybApi] Response ${response.code}: $bodyString")
            val errorMessage = parseErrorMessage(bodyString, response.code)
            throw ApiException(response.code, errorMessage)
        }

        // A 2xx reply with no or an empty body is an error, not a null result; Gson would otherwise
        // return null for the non-null T.
        return gson.fromJson(bodyString?.ifEmpty { null } ?: throw ApiException(response.code, "Empty response body"), type)
    }

    /**
     * For nodeId "a b" the result is url + "?node_id=a+b". A null or blank nodeId returns the URL
     * unchanged. The query is appended with "?", so the base URL is assumed to have no query of
     * its own.
     */
    private fun kybUrl(url: String, nodeId: String?): String =
        if (nodeId.isNullOrBlank()) url else "$url?node_id=${URLEncoder.encode(nodeId, "UTF-8")}"

    @Suppress("UNCHECKED_CAST")
    private fun parseErrorMessage(bodyString: String?, code: Int): String {
        if (bodyString == null) return "Request failed with status $code"

        return try {
            val errorMap = gson.fromJson(bodyString, Map::class.java) as Map<String, Any?>

            // The cast is unchecked, so any JSON array passes. joinToString still works on
            // non-string elements.
            val nonFieldErrors = errorMap["non_field_errors"] as? List<String>
            if (nonFieldErrors != null) return nonFieldErrors.joinToString(", ")

            val detail = errorMap["detail"] as? String
            if (detail != null) return detail

            val message = errorMap["message"] as? String
            if (message != null) return message

            val companyData = errorMap["company_data"] as? Map<String, Any?>
            if (companyData != null) {
                // Company field errors are reported alone. Other top-level keys are ignored once
                // company_data is present.
                return companyData.entries.joinToString("; ") { (field, messages) ->
                    val msgList = when (messages) {
                        is List<*> -> messages.joinToString(", ")
                        else -> messages.toString()
                    }
                    "$field: $msgList"
                }
            }

            // An empty object {} joins to a blank string, and ifBlank swaps that for the generic
            // status message.
            errorMap.entries.joinToString("; ") { (field, messages) ->
                val msgList = when (messages) {
                    is List<*> -> messages.joinToString(", ")
                    else -> messages.toString()
                }
                "$field: $msgList"
            }.ifBlank { "Request failed with status $code" }
        } catch (_: Exception) {
            "Request failed with status $code"
        }
    }

    /**
     * ApiException is caught first so HTTP failures log their status code. Everything else, such
     * as IOException from the network or a Gson parse error on a 2xx body, is logged as a network
     * error. Every failure becomes a Result rather than being thrown to the caller.
     */
    private suspend fun <T> runApiCall(block: suspend () -> T): Result<T> {
        return try {
            Result.success(block())
        } catch (e: ApiException) {
            if (SdkLogger.isEnabled) Log.e("DiditSDK", "[KybApi] API error ${e.statusCode}: ${e.message}")
            Result.failure(e)
        } catch (e: Exception) {
            if (SdkLogger.isEnabled) Log.e("DiditSDK", "[KybApi] Network error: ${e.message}")
            Result.failure(e)
        }
    }

    /** Searches companies (POST /v1/kyb/search/). */
    suspend fun kybSearch(
        sessionToken: String,
        payload: KybSearchPayload,
        nodeId: String? = null
    ): Result<KybSearchResponse> = runApiCall {
        val url = kybUrl(ApiConfig.url("/v1/kyb/search/"), nodeId)
        val json = gson.toJson(payload)
        val request = buildJsonRequest(url, json, sessionToken)
        handleResponse(okHttpClient.newCall(request).execute(), KybSearchResponse::class.java)
    }

    /** Polls the search status (GET /v1/kyb/search/status/). */
    suspend fun kybSearchStatus(
        sessionToken: String,
        nodeId: String? = null
    ): Result<KybSearchResponse> = runApiCall {
        val url = kybUrl(ApiConfig.url("/v1/kyb/search/status/"), nodeId)
        // The status poll is a GET with no body, so no Content-Type is set, only the session
        // header.
        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("Session-Token", sessionToken)
            .build()
        handleResponse(okHttpClient.newCall(request).execute(), KybSearchResponse::class.java)
    }

    /** Selects a company (POST /v1/kyb/select/). */
    suspend fun kybSelect(
        sessionToken: String,
        payload: KybSelectPayload,
        nodeId: String? = null
    ): Result<KybCheckResponse> = runApiCall {
        val url = kybUrl(ApiConfig.url("/v1/kyb/select/"), nodeId)
        val json = gson.toJson(payload)
        val request = buildJsonRequest(url, json, sessionToken)
        handleResponse(okHttpClient.newCall(request).execute(), KybCheckResponse::class.java)
    }

    /** Sends party emails (POST /v1/kyb/send-party-email/); a missing locale defaults to the SDK language. */
    suspend fun kybSendPartyEmail(
        sessionToken: String,
        payload: KybSendPartyEmailPayload
    ): Result<KybSendPartyEmailResponse> = runApiCall {
        // copy leaves the caller's payload untouched and fills in the locale only when it is null.
        // This endpoint takes no nodeId, so its URL never carries node_id.
        val body = if (payload.locale == null) payload.copy(locale = DiditSdk.getLanguageCode()) else payload
        val url = ApiConfig.url("/v1/kyb/send-party-email/")
        val json = gson.toJson(body)
        val request = buildJsonRequest(url, json, sessionToken)
        handleResponse(okHttpClient.newCall(request).execute(), KybSendPartyEmailResponse::class.java)
    }

    /** Submits the KYB form (POST /v1/kyb/submit/). */
    suspend fun kybSubmit(
        sessionToken: String,
        payload: KybSubmitPayload,
        nodeId: String? = null
    ): Result<NextStepResponse> = runApiCall {
        val url = kybUrl(ApiConfig.url("/v1/kyb/submit/"), nodeId)
        val json = gson.toJson(payload)
        val request = buildJsonRequest(url, json, sessionToken)
        handleResponse(okHttpClient.newCall(request).execute(), NextStepResponse::class.java)
    }

    /** Submits the key people (POST /v1/kyb/key-people/). */
    suspend fun kybSubmitKeyPeople(
        sessionToken: String,
        payload: KybKeyPeopleSubmitPayload,
        nodeId: String? = null
    ): Result<NextStepResponse> = runApiCall {
        val url = kybUrl(ApiConfig.url("/v1/kyb/key-people/"), nodeId)
        val json = gson.toJson(payload)
        val request = buildJsonRequest(url, json, sessionToken)
        handleResponse(okHttpClient.newCall(request).execute(), NextStepResponse::class.java)
    }

    /** Upload KYB documents as multipart form data (POST /v1/kyb/documents/). */
    suspend fun kybUploadDocuments(
        sessionToken: String,
        documents: List<File>,
        nodeId: String? = null,
        locale: String? = null
    ): Result<KybDocumentUploadResponse> = runApiCall {
        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

        // Each file becomes its own part under the repeated field name "documents". The type is
        // picked by case-insensitive extension, so "SCAN.PDF" becomes application/pdf. Any other
        // name, including .jpg, .jpeg or no extension, is sent as image/jpeg.
        documents.forEach { file ->
            val mediaType = when {
                file.name.endsWith(".pdf", ignoreCase = true) -> "application/pdf"
                file.name.endsWith(".png", ignoreCase = true) -> "image/png"
                file.name.endsWith(".webp", ignoreCase = true) -> "image/webp"
                else -> "image/jpeg"
            }.toMediaType()

            // asRequestBody reads the file only when the request is written. A missing or
            // unreadable file therefore fails during execute() and comes back as a failure Result.
            multipartBuilder.addFormDataPart(
                "documents",
                file.name,
                file.asRequestBody(mediaType)
            )
        }

        // Unlike kybSendPartyEmail, no default language is filled in here; the locale part is sent
        // only when the caller supplies one. With an empty document list and a null locale,
        // MultipartBody.Builder.build() throws IllegalStateException because a multipart body
        // needs at least one part, and runApiCall returns that as a failure.
        if (locale != null) {
            multipartBuilder.addFormDataPart("locale", locale)
        }

        // No Content-Type header is added here because OkHttp takes it from the multipart body,
        // which includes the generated boundary.
        val request = Request.Builder()
            .url(kybUrl(ApiConfig.url("/v1/kyb/documents/"), nodeId))
            .post(multipartBuilder.build())
            .addHeader("Session-Token", sessionToken)
            .build()

        handleResponse(okHttpClient.newCall(request).execute(), KybDocumentUploadResponse::class.java)
    }
}
