/*
 * Builds a multipart form POST that submits questionnaire answers and turns the server's reply
 * into a Result. submitQuestionnaire runs on the IO dispatcher and looks up each answer's question
 * definition to choose an encoding. File answers become binary parts with companion mimetype and
 * optional password fields. Phone, country and address answers become JSON objects wrapped under
 * "value", and all other answers go through toSubmissionValue. Both HTTP errors and thrown
 * exceptions come back as Result.failure instead of propagating.
 */
package me.didit.sdk.features.questionnaire

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.ApiException
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.QuestionType
import me.didit.sdk.models.session.QuestionnaireAnswerValue
import me.didit.sdk.models.session.QuestionnaireQuestion
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * Raw HTTP client for questionnaire step submission.
 * Uses multipart form data (with file uploads).
 */
object QuestionnaireApiClient {

    private val gson = Gson()

    /**
     * One client is shared by every call, with a 30 second connect timeout and 60 seconds for
     * reads and writes.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)
        .writeTimeout(60L, TimeUnit.SECONDS)
        .build()

    /**
     * Submit questionnaire answers. Uses multipart form-data (with file uploads).
     *
     * @param sessionToken Session token
     * @param questionnaireId Questionnaire step ID
     * @param answers Map of questionId -> typed answer value from the answer store
     * @param questionsMap Map of questionId -> question definition (for type-specific encoding)
     * @param context Android context for device ID
     * @return Result wrapping the server's NextStepResponse
     */
    suspend fun submitQuestionnaire(
        sessionToken: String,
        questionnaireId: String,
        answers: Map<String, QuestionnaireAnswerValue>,
        questionsMap: Map<String, QuestionnaireQuestion>,
        context: Context
    ): Result<NextStepResponse> = withContext(Dispatchers.IO) {
        // The try wraps URL building, device lookup, part encoding and the network call, so any
        // exception from them ends up as a failed Result.
        try {
            val url = ApiConfig.url("/v2/questionnaire/submit/")
            // Sent below as the device_id header.
            val deviceId = DeviceIdentifier.getDeviceId(context)

            val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)

            // Locale
            multipart.addFormDataPart("locale", DiditSdk.getBaseLanguageCode())

            // Add each answer
            for ((questionId, answerValue) in answers) {
                // An answer whose question ID has no definition is dropped silently, because the
                // encoding depends on the question type.
                val question = questionsMap[questionId] ?: continue
                val qType = question.type

                when {
                    // File types
                    qType == QuestionType.IMAGE || qType == QuestionType.FILE_UPLOAD -> {
                        // A non-Files answer to a file question gives an empty list, which adds no
                        // parts for that question.
                        val files = when (answerValue) {
                            is QuestionnaireAnswerValue.Files -> answerValue.value
                            else -> emptyList()
                        }
                        for ((index, fileInfo) in files.withIndex()) {
                            // For question "q1" with two files, this gives parts "q1__0" and
                            // "q1__1", each with a "_mimetype" field and, when set, a "_password"
                            // field.
                            val key = "${questionId}__${index}"
                            // toMediaType throws on a malformed MIME string, and the outer catch
                            // turns that into a failed Result.
                            val fileBody = fileInfo.data.toRequestBody(fileInfo.mimeType.toMediaType())
                            multipart.addFormDataPart(
                                key,
                                fileInfo.fileName,
                                fileBody
                            )
                            multipart.addFormDataPart("${key}_mimetype", fileInfo.mimeType)
                            val password = fileInfo.password
                            if (password != null) {
                                multipart.addFormDataPart("${key}_password", password)
                            }
                        }
                    }

                    // Phone type
                    qType == QuestionType.PHONE -> {
                        // The continue inside when skips this answer entirely when the stored
                        // value is not a Phone.
                        val phone = when (answerValue) {
                            is QuestionnaireAnswerValue.Phone -> answerValue.value
                            else -> continue
                        }
                        // Serialized as
                        // {"value":{"countryCode":...,"callingCode":...,"number":...}} under the
                        // question ID.
                        val phoneObj = mapOf(
                            "value" to mapOf(
                                "countryCode" to phone.countryCode,
                                "callingCode" to phone.callingCode,
                                "number" to phone.number
                            )
                        )
                        multipart.addFormDataPart(questionId, gson.toJson(phoneObj))
                    }

                    // Country type
                    qType == QuestionType.COUNTRY -> {
                        val countryAlpha2 = when (answerValue) {
                            is QuestionnaireAnswerValue.Text -> answerValue.value
                            else -> continue
                        }
                        // An empty country selection adds no part, so the question is sent
                        // unanswered.
                        if (countryAlpha2.isNotEmpty()) {
                            // A code that CountryUtils cannot map is sent as given instead of
                            // failing the submission.
                            val alpha3 = CountryUtils.alpha2ToAlpha3(countryAlpha2) ?: countryAlpha2
                            val countryObj = mapOf("value" to alpha3)
                            multipart.addFormDataPart(questionId, gson.toJson(countryObj))
                        }
                    }

                    // Address type
                    qType == QuestionType.ADDRESS -> {
                        val addr = when (answerValue) {
                            is QuestionnaireAnswerValue.Address -> answerValue.value
                            else -> continue
                        }
                        // Unlike the country question, there is no empty check here, so any
                        // address country goes through the same alpha-3 lookup with fallback.
                        val country = addr.country.let {
                            CountryUtils.alpha2ToAlpha3(it) ?: it
                        }
                        val addrObj = mapOf(
                            "value" to mapOf(
                                "street" to addr.street,
                                "streetExtraInfo" to addr.streetExtraInfo,
                                "city" to addr.city,
                                "state" to addr.state,
                                "postalCode" to addr.postalCode,
                                "country" to country
                            )
                        )
                        multipart.addFormDataPart(questionId, gson.toJson(addrObj))
                    }

                    // All other types
                    else -> {
                        // A null submission value means nothing is sent for this question.
                        val submissionValue = answerValue.toSubmissionValue(question) ?: continue
                        multipart.addFormDataPart(questionId, gson.toJson(submissionValue))
                    }
                }
            }

            val body = multipart.build()

            // The session token authenticates the request and the device ID goes alongside it as a
            // header.
            val request = Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Session-Token", sessionToken)
                .addHeader("device_id", deviceId)
                .build()

            if (SdkLogger.isEnabled) Log.d("DiditSDK", "[QuestionnaireApiClient] Submitting questionnaire $questionnaireId to $url")

            // A blocking execute is acceptable here because the whole function runs on
            // Dispatchers.IO. string() reads the whole body into memory.
            val response = okHttpClient.newCall(request).execute()
            val responseBody = response.body?.string()

            // A successful status with no or an empty body is treated as a failure and reported
            // with the status code.
            if (response.isSuccessful && !responseBody.isNullOrEmpty()) {
                val result = gson.fromJson(responseBody, NextStepResponse::class.java)
                Result.success(result)
            } else {
                // Uses the "detail" string when the body is a JSON object that has one. A 403 with
                // {"detail":"Invalid token"} gives "Invalid token". A null, non-JSON or
                // detail-less body, or a parse exception, falls back to "Server error (403)".
                val errorMsg = try {
                    val errorMap = gson.fromJson(responseBody, Map::class.java)
                    @Suppress("UNCHECKED_CAST")
                    (errorMap as? Map<String, Any>)?.get("detail") as? String
                        ?: "Server error (${response.code})"
                } catch (e: Exception) {
                    "Server error (${response.code})"
                }
                if (SdkLogger.isEnabled) Log.e("DiditSDK", "[QuestionnaireApiClient] Error: $errorMsg")
                // The HTTP status code travels with the message, so callers can tell error kinds
                // apart.
                Result.failure(ApiException(response.code, errorMsg))
            }
        } catch (e: Exception) {
            if (SdkLogger.isEnabled) Log.e("DiditSDK", "[QuestionnaireApiClient] Exception: ${e.message}")
            // The exception caught here is returned unchanged, and its message is logged only when
            // SDK logging is enabled.
            Result.failure(e)
        }
    }
}
