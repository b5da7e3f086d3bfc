package me.didit.sdk.core.network

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * HTTP calls of the email and phone verification steps: sending a one-time code and checking it.
 *
 * Each call posts a JSON body with the `Session-Token` and `device_id` headers, and answers a
 * [Result]: the parsed body on a 2xx reply, else an [ApiException] with the status code and the
 * reply's `detail` message (or any other error, such as an I/O failure).
 */
object VerificationApi {

    /**
     * A client of its own, not ApiClient's, with 30 s to connect and 60 s to read or write.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()
    private val jsonMediaType = "application/json".toMediaType()

    /** Sends a code to [email] (POST /v1/email/verify/). */
    suspend fun emailVerify(
        sessionToken: String,
        email: String,
        language: String?,
        deviceId: String
    ): Result<EmailVerifyResponse> = post(
        endpoint = ApiConfig.Endpoints.EMAIL_VERIFY,
        fields = mapOf("email" to email, "language" to language),
        sessionToken = sessionToken,
        deviceId = deviceId,
        type = EmailVerifyResponse::class.java
    )

    /** Checks the [code] sent to [email] (POST /v1/email/verify/check/). */
    suspend fun emailVerifyCheck(
        sessionToken: String,
        email: String,
        code: String,
        language: String?,
        deviceId: String
    ): Result<NextStepResponse> = post(
        endpoint = ApiConfig.Endpoints.EMAIL_VERIFY_CHECK,
        fields = mapOf("email" to email, "code" to code, "language" to language),
        sessionToken = sessionToken,
        deviceId = deviceId,
        type = NextStepResponse::class.java
    )

    /**
     * Sends a code to [phoneNumber] (E.164, with its "+") of the country [countryCode] (alpha-2)
     * through [channel] (the channel's wire name) (POST /v1/phone/verify/).
     */
    suspend fun phoneVerify(
        sessionToken: String,
        phoneNumber: String,
        countryCode: String,
        channel: String,
        language: String?,
        deviceId: String
    ): Result<PhoneVerifyResponse> = post(
        endpoint = ApiConfig.Endpoints.PHONE_VERIFY,
        fields = mapOf(
            "phone_number" to phoneNumber,
            "country_code" to countryCode,
            "preferred_channel" to channel,
            "language" to language
        ),
        sessionToken = sessionToken,
        deviceId = deviceId,
        type = PhoneVerifyResponse::class.java
    )

    /** Checks the [code] sent to [phoneNumber] (POST /v1/phone/verify/check/). */
    suspend fun phoneVerifyCheck(
        sessionToken: String,
        phoneNumber: String,
        code: String,
        language: String?,
        deviceId: String
    ): Result<NextStepResponse> = post(
        endpoint = ApiConfig.Endpoints.PHONE_VERIFY_CHECK,
        fields = mapOf("phone_number" to phoneNumber, "code" to code, "language" to language),
        sessionToken = sessionToken,
        deviceId = deviceId,
        type = NextStepResponse::class.java
    )

    /** Posts [fields] (null values left out) as a JSON object and parses a 2xx reply as [type]. */
    private fun <T> post(
        endpoint: String,
        fields: Map<String, String?>,
        sessionToken: String,
        deviceId: String,
        type: Class<T>
    ): Result<T> = try {
        val body = JsonObject()
        // Null values are left out, so a null language sends no "language" key rather than a JSON
        // null.
        fields.forEach { (key, value) -> if (value != null) body.addProperty(key, value) }
        val request = Request.Builder()
            .url(ApiConfig.url(endpoint))
            .post(gson.toJson(body).toRequestBody(jsonMediaType))
            .addHeader("Session-Token", sessionToken)
            .addHeader("device_id", deviceId)
            .build()
        // execute() blocks, and none of the suspend wrappers switch dispatcher, so callers must
        // run these off the main thread. use closes the response on every path.
        okHttpClient.newCall(request).execute().use { response ->
            val bodyString = response.body?.string()
            if (!response.isSuccessful) {
                // Thrown inside the try, so it ends up as Result.failure like any other error.
                // Nothing escapes post.
                throw ApiException(response.code, errorMessage(bodyString, response.code))
            }
            // A 2xx reply whose body is missing or empty is a failure too, carrying the 2xx status
            // code.
            Result.success(gson.fromJson(bodyString?.ifEmpty { null } ?: throw ApiException(response.code, "Empty response body"), type))
        }
    } catch (e: Exception) {
        // Only the endpoint path and the message are logged, never the fields or headers.
        if (SdkLogger.isEnabled) Log.e("DiditSDK", "[VerificationApi] $endpoint failed: ${e.message}")
        Result.failure(e)
    }

    /** The `detail` of an error reply, else a text naming the status code. */
    private fun errorMessage(bodyString: String?, code: Int): String = try {
        // Falls back to the status text when the body is null or not JSON, has no detail, or its
        // detail is an object or array. For example, {"detail":"Invalid code"} gives "Invalid
        // code".
        gson.fromJson(bodyString, JsonObject::class.java)?.get("detail")?.takeIf { it.isJsonPrimitive }?.asString
    } catch (_: Exception) {
        null
    } ?: "Request failed with status $code"
}
