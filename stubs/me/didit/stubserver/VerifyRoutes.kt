/*
 * Stand-in for the verification API's one-time-code endpoints (part of the stand-in server):
 * `/v1/email/verify/` and `/v1/phone/verify/` send a code and remember it for the session,
 * their `check/` endpoints compare it and move the session to its next step. A code is "sent" by
 * keeping it and writing it to the server's log; a run or a test reads it with
 * [emailCodes] / [phoneCodes].
 */
package me.didit.stubserver

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/** A code the server sent: to which address or number, through which channel, and the code. */
data class StubCode(val to: String, val channel: String, val code: String)

/** The codes of one session: all sent, the ones still open, and the failed checks of the phone code. */
private class VerifyState {
    val emailSent = ArrayList<StubCode>()
    val phoneSent = ArrayList<StubCode>()
    var emailOpen: StubCode? = null
    var phoneOpen: StubCode? = null
    var phoneFailedChecks = 0
}

/** By session id (ids are unique across servers). */
private val verifyStates = ConcurrentHashMap<String, VerifyState>()
private val codeRandom = SecureRandom()

/** Digits of every code the server sends. */
private const val CODE_SIZE = 6
private val EMAIL_STEPS = setOf("EMAIL", "EMAIL_VERIFICATION")
private val PHONE_STEPS = setOf("PHONE", "PHONE_VERIFICATION")
private val EMAIL_ADDRESS = Regex("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$")
private val E164 = Regex("^\\+[1-9][0-9]{4,14}$")
private val ALPHA2 = Regex("^[A-Z]{2}$")

/** The email codes sent for [sessionId], oldest first. */
fun StubApiServer.emailCodes(sessionId: String): List<StubCode> =
    verifyStates[sessionId]?.let { synchronized(it) { it.emailSent.toList() } }.orEmpty()

/** The phone codes sent for [sessionId], oldest first. */
fun StubApiServer.phoneCodes(sessionId: String): List<StubCode> =
    verifyStates[sessionId]?.let { synchronized(it) { it.phoneSent.toList() } }.orEmpty()

/** Answers the email and phone code endpoints; null for any other path. */
internal fun StubApiServer.routeVerify(exchange: HttpExchange, method: String, path: String): Reply? {
    if (method != "POST") return null
    return when (path.trimEnd('/')) {
        "/v1/email/verify" -> emailVerify(exchange)
        "/v1/email/verify/check" -> emailVerifyCheck(exchange)
        "/v1/phone/verify" -> phoneVerify(exchange)
        "/v1/phone/verify/check" -> phoneVerifyCheck(exchange)
        else -> null
    }
}

/** The session of the request, refused (409) unless its current step is one of [steps]. */
private fun StubApiServer.sessionAt(exchange: HttpExchange, steps: Set<String>, what: String): StubSession {
    val session = sessionOf(exchange)
    requireDeviceId(exchange)
    val step = session.currentStep
    if (step !in steps) throw ApiError(409, "The session is at $step: no $what verification now")
    return session
}

/** The request's JSON object body. */
private fun StubApiServer.body(exchange: HttpExchange): JsonObject =
    parseObject(exchange.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8), "body")

private fun JsonObject.string(name: String): String =
    get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString?.trim()
        ?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "$name is required")

private fun newCode(): String = (1..CODE_SIZE).joinToString("") { codeRandom.nextInt(10).toString() }

private fun stateOf(session: StubSession) = verifyStates.getOrPut(session.id) { VerifyState() }

/** The answer of a successful check: the step the session moved to. */
private fun StubApiServer.advanced(session: StubSession): Reply {
    val next = session.advance()
    return json(200, JsonObject().apply {
        addProperty("next_step", next)
        addProperty("status", session.status)
    })
}

/** `POST /v1/email/verify/` `{"email", "language"}`: sends a new code to the address. */
private fun StubApiServer.emailVerify(exchange: HttpExchange): Reply {
    val session = sessionAt(exchange, EMAIL_STEPS, "email")
    val email = body(exchange).string("email")
    if (!EMAIL_ADDRESS.matches(email)) throw ApiError(400, "Invalid email address: $email")
    val sent = StubCode(email, "email", newCode())
    val state = stateOf(session)
    synchronized(state) {
        state.emailSent.add(sent)
        state.emailOpen = sent
    }
    System.err.println("[stub-api] email code for session ${session.id} to $email: ${sent.code}")
    return json(200, JsonObject().apply { addProperty("code_size", CODE_SIZE) })
}

/** `POST /v1/email/verify/check/` `{"email", "code", "language"}`: compares the open code. */
private fun StubApiServer.emailVerifyCheck(exchange: HttpExchange): Reply {
    val session = sessionAt(exchange, EMAIL_STEPS, "email")
    val request = body(exchange)
    val email = request.string("email")
    val code = request.string("code")
    val state = stateOf(session)
    synchronized(state) {
        val open = state.emailOpen ?: throw ApiError(400, "No code was sent: request a code first")
        if (open.to != email) throw ApiError(400, "The code was sent to another address")
        if (open.code != code) throw ApiError(400, "The code does not match")
        state.emailOpen = null
    }
    return advanced(session)
}

/**
 * `POST /v1/phone/verify/` `{"phone_number", "country_code", "preferred_channel", "language"}`:
 * sends a new code to the number through the channel, if the session's `phone_allowed_channels`
 * (when set) allows the country and the channel there, and `phone_max_retries` (when set) allows
 * one more send after the first.
 */
private fun StubApiServer.phoneVerify(exchange: HttpExchange): Reply {
    val session = sessionAt(exchange, PHONE_STEPS, "phone")
    val request = body(exchange)
    val number = request.string("phone_number")
    if (!E164.matches(number)) throw ApiError(400, "phone_number must be in E.164 form, got $number")
    val country = request.string("country_code")
    if (!ALPHA2.matches(country)) throw ApiError(400, "country_code must be an ISO alpha-2 code, got $country")
    val channel = request.string("preferred_channel")
    val fields = workflowOf(session).sessionFields
    fields?.getAsJsonObject("phone_allowed_channels")?.let { allowed ->
        val entry = allowed.getAsJsonObject(country)
            ?: throw ApiError(400, "Numbers of $country are not accepted in this verification")
        val channels = entry.getAsJsonArray("channels")?.map { it.asString }.orEmpty()
        if (channel !in channels) throw ApiError(400, "Codes cannot be sent by $channel to numbers of $country")
    }
    val maxRetries = fields?.get("phone_max_retries")?.takeIf { !it.isJsonNull }?.asInt
    val sent = StubCode(number, channel, newCode())
    val state = stateOf(session)
    synchronized(state) {
        if (maxRetries != null && state.phoneSent.size > maxRetries) {
            throw ApiError(429, "Too many codes requested for this verification")
        }
        state.phoneSent.add(sent)
        state.phoneOpen = sent
        state.phoneFailedChecks = 0
    }
    System.err.println("[stub-api] phone code for session ${session.id} to $number by $channel: ${sent.code}")
    return json(200, JsonObject().apply {
        addProperty("code_size", CODE_SIZE)
        addProperty("phone_number", number)
        addProperty("preferred_channel", channel)
    })
}

/**
 * `POST /v1/phone/verify/check/` `{"phone_number", "code", "language"}`: compares the open code,
 * which takes at most `phone_max_check_attempts` (when set) wrong codes.
 */
private fun StubApiServer.phoneVerifyCheck(exchange: HttpExchange): Reply {
    val session = sessionAt(exchange, PHONE_STEPS, "phone")
    val request = body(exchange)
    val number = request.string("phone_number")
    val code = request.string("code")
    val maxChecks = workflowOf(session).sessionFields?.get("phone_max_check_attempts")
        ?.takeIf { !it.isJsonNull }?.asInt
    val state = stateOf(session)
    synchronized(state) {
        val open = state.phoneOpen ?: throw ApiError(400, "No code was sent: request a code first")
        if (open.to != number) throw ApiError(400, "The code was sent to another number")
        if (maxChecks != null && state.phoneFailedChecks >= maxChecks) {
            throw ApiError(429, "Too many wrong codes: request a new code")
        }
        if (open.code != code) {
            state.phoneFailedChecks++
            throw ApiError(400, "The code does not match")
        }
        state.phoneOpen = null
    }
    return advanced(session)
}
