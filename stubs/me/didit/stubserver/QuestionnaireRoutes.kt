/*
 * The questionnaire endpoint of the stand-in API server: `POST /v2/questionnaire/submit/` takes the
 * multipart answers to the questionnaire of the session's workflow (`session_fields.questionnaire`:
 * `questionnaire_id` and `questions`, each with `question_id`, `type`, `title` and `required`),
 * checks the required ones and each answer's shape against its question's type, stores them on the
 * session and moves the session on.
 */
package me.didit.stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

/** One file answering an IMAGE or FILE_UPLOAD question, as the server received it. */
data class StubAnswerFile(val mimeType: String, val size: Int, val password: String?)

/**
 * The answers a questionnaire was accepted with, by question id: the JSON `value` of each answered
 * question, and the files of each answered file question.
 */
class StubQuestionnaireAnswers(val values: Map<String, JsonElement>, val files: Map<String, List<StubAnswerFile>>)

/** The accepted answers by session id. */
private val acceptedAnswers = ConcurrentHashMap<String, StubQuestionnaireAnswers>()

private const val SUBMIT_PATH = "/v2/questionnaire/submit/"
private const val QUESTIONNAIRE_STEP = "QUESTIONNAIRE"
private val FILE_KEY = Regex("^(.+)__(\\d+)$")
private val ALPHA2 = Regex("^[A-Z]{2}$")
private val ALPHA3 = Regex("^[A-Z]{3}$")
private val CALLING_CODE = Regex("^[0-9]{1,4}$")
private val PHONE_NUMBER = Regex("^[0-9 ()-]*$")

/** The answers the session's questionnaire was accepted with; null until it was. */
fun StubApiServer.questionnaireAnswers(sessionId: String): StubQuestionnaireAnswers? = acceptedAnswers[sessionId]

internal fun StubApiServer.routeQuestionnaire(exchange: HttpExchange, method: String, path: String): Reply? {
    if (path != SUBMIT_PATH && path != SUBMIT_PATH.trimEnd('/')) return null
    if (method != "POST") throw ApiError(405, "Use POST")
    return submitQuestionnaire(exchange)
}

/** One question of the workflow's questionnaire; an unknown or missing type is free text, as in the SDK. */
private class StubQuestion(val id: String, val type: String, val title: String, val required: Boolean)

private fun StubApiServer.submitQuestionnaire(exchange: HttpExchange): Reply {
    val session = sessionOf(exchange)
    requireDeviceId(exchange)
    val questionnaire = workflowOf(session).sessionFields?.getAsJsonObject("questionnaire")
        ?: throw ApiError(400, "This verification has no questionnaire")
    if (session.currentStep != QUESTIONNAIRE_STEP) {
        throw ApiError(409, "The session is at ${session.currentStep}: no questionnaire is expected now")
    }
    val questions = questionnaire.getAsJsonArray("questions").map { element ->
        val obj = element.asJsonObject
        val id = obj.get("question_id").asString
        val type = obj.get("type")?.asString?.uppercase()
            ?.takeIf { it in setOf("PHONE", "COUNTRY", "ADDRESS", "IMAGE", "FILE_UPLOAD") } ?: "TEXT"
        StubQuestion(id, type, obj.get("title")?.asString ?: id, obj.get("required")?.asBoolean ?: false)
    }
    val parts = multipart(exchange)
    if (parts.text("locale").isBlank()) throw ApiError(400, "locale must not be empty")

    val byId = questions.associateBy { it.id }
    for (name in parts.keys) {
        if (name == "locale") continue
        val key = name.removeSuffix("_mimetype").removeSuffix("_password")
        val questionId = FILE_KEY.matchEntire(key)?.groupValues?.get(1) ?: key
        val question = byId[questionId] ?: throw ApiError(400, "Unknown question: $questionId")
        val isFile = question.type == "IMAGE" || question.type == "FILE_UPLOAD"
        if (isFile != (key != questionId) || (!isFile && key != name)) {
            throw ApiError(400, "Part $name does not fit the ${question.type} question \"${question.title}\"")
        }
    }

    val values = LinkedHashMap<String, JsonElement>()
    val files = LinkedHashMap<String, List<StubAnswerFile>>()
    val missing = ArrayList<StubQuestion>()
    for (question in questions) {
        val answered = if (question.type == "IMAGE" || question.type == "FILE_UPLOAD") {
            readFiles(parts, question).also { if (it.isNotEmpty()) files[question.id] = it }.isNotEmpty()
        } else {
            val value = parts[question.id]?.let {
                parseObject(it.first().toString(Charsets.UTF_8), question.id).get("value")
                    ?: throw ApiError(400, "The answer to \"${question.title}\" has no value")
            }
            value?.takeIf { checkValue(question, it) }?.also { values[question.id] = it } != null
        }
        if (!answered && question.required) missing += question
    }
    // Answers of the wrong shape are refused first, then the first required question left unanswered
    missing.firstOrNull()?.let { throw ApiError(400, "An answer to \"${it.title}\" is required") }

    acceptedAnswers[session.id] = StubQuestionnaireAnswers(values, files)
    val next = session.advance()
    return json(200, JsonObject().apply {
        addProperty("next_step", next)
        addProperty("status", session.status)
    })
}

/** The files sent for [question] under `<id>__<i>`, each with its `_mimetype`, checked against that type. */
private fun StubApiServer.readFiles(parts: Map<String, List<ByteArray>>, question: StubQuestion): List<StubAnswerFile> =
    generateSequence(0) { it + 1 }.map { "${question.id}__$it" }.takeWhile { it in parts }.map { key ->
        val bytes = parts.getValue(key).first()
        val mimeType = parts.text("${key}_mimetype")
        val fits = when {
            mimeType.startsWith("image/") -> runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() != null
            mimeType == "application/pdf" -> question.type == "FILE_UPLOAD" && bytes.decodeToString(0, minOf(5, bytes.size)) == "%PDF-"
            else -> false
        }
        if (!fits) {
            val accepted = if (question.type == "IMAGE") "a JPEG or PNG image" else "a JPEG or PNG image or a PDF"
            throw ApiError(400, "The file for \"${question.title}\" must be $accepted, got $mimeType")
        }
        StubAnswerFile(mimeType, bytes.size, parts["${key}_password"]?.first()?.toString(Charsets.UTF_8))
    }.toList()

/**
 * Whether [value] answers [question]: false for an empty answer (a blank text, a phone without a
 * number, an address without any field filled); a value of the wrong shape is refused.
 */
private fun checkValue(question: StubQuestion, value: JsonElement): Boolean {
    fun refuse(why: String): Nothing = throw ApiError(400, "The answer to \"${question.title}\" $why")
    fun JsonObject.string(name: String): String {
        val field = get(name)
        if (field == null || field.isJsonNull) return ""
        if (!field.isJsonPrimitive || !field.asJsonPrimitive.isString) refuse("needs $name as a string")
        return field.asString.trim()
    }
    when (question.type) {
        "TEXT", "COUNTRY" -> {
            if (!value.isJsonPrimitive || !value.asJsonPrimitive.isString) refuse("must be a string")
            val text = value.asString.trim()
            if (question.type == "COUNTRY" && text.isNotEmpty() && !ALPHA3.matches(text)) {
                refuse("must be an ISO alpha-3 country code, got $text")
            }
            return text.isNotEmpty()
        }
        "PHONE" -> {
            val phone = value.takeIf { it.isJsonObject }?.asJsonObject ?: refuse("must be a phone object")
            val number = phone.string("number")
            if (number.isEmpty()) return false
            if (!ALPHA2.matches(phone.string("countryCode"))) refuse("needs the country of the number")
            if (!CALLING_CODE.matches(phone.string("callingCode"))) refuse("needs the calling code of the number")
            if (!PHONE_NUMBER.matches(number) || number.count { it.isDigit() } < 4) refuse("is not a phone number: $number")
            return true
        }
        else -> {
            val address = value.takeIf { it.isJsonObject }?.asJsonObject ?: refuse("must be an address object")
            val lines = listOf("street", "streetExtraInfo", "city", "state", "postalCode").associateWith { address.string(it) }
            if (lines.values.all { it.isEmpty() }) return false
            if (lines.getValue("street").isEmpty() || lines.getValue("city").isEmpty()) refuse("needs a street and a city")
            if (!ALPHA3.matches(address.string("country"))) refuse("needs its country as an ISO alpha-3 code")
            return true
        }
    }
}
