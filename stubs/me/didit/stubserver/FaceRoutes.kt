/*
 * The face routes of the stand-in API server: the passive face analysis upload, and the active
 * liveness page served at the web base URL with the completion its script reports.
 */
package me.didit.stubserver

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

/** One face posted to `/v1/face/analyze/` and taken, as the server received it. */
data class StubFaceUpload(
    val width: Int,
    val height: Int,
    val byteSize: Int,
    val videoSegments: Int,
    val isAutoCapture: Boolean
)

/** The face state of one session: faces taken, and whether active liveness was completed. */
class StubFaceState {
    val uploads: MutableList<StubFaceUpload> = java.util.Collections.synchronizedList(ArrayList())

    @Volatile
    var activeLivenessCompleted: Boolean = false
        internal set
}

private val faceStates = ConcurrentHashMap<String, StubFaceState>()

/** The face state of this session. */
val StubSession.face: StubFaceState get() = faceStates.getOrPut(id) { StubFaceState() }

private const val FACE_ANALYZE = "/v1/face/analyze/"
private const val LIVENESS_COMPLETE = "/v1/face/active-liveness/complete/"
private const val MIN_FACE_SIDE = 240
private val FACE_STEPS = setOf("LIVENESS", "FACE", "FACE_MATCH", "AGE_ESTIMATION")
private val ACTIVE_METHODS = setOf("ACTIVE_3D", "FLASHING")
private val LIVENESS_PAGE = Regex("^/([a-z]{2}(?:[-_][A-Za-z]{2})?)/session/([0-9a-f]+)/?$")

internal fun StubApiServer.routeFace(exchange: HttpExchange, method: String, path: String): Reply? {
    if (path == FACE_ANALYZE || path == FACE_ANALYZE.trimEnd('/')) {
        if (method == "POST") return faceAnalyze(exchange)
    }
    if (path == LIVENESS_COMPLETE || path == LIVENESS_COMPLETE.trimEnd('/')) {
        if (method == "POST") return activeLivenessComplete(exchange)
    }
    LIVENESS_PAGE.matchEntire(path)?.let {
        if (method == "GET") return activeLivenessPage(it.groupValues[1], it.groupValues[2])
    }
    return null
}

/** The liveness method the session's workflow asks for; PASSIVE when it names none. */
private fun StubApiServer.livenessMethodOf(session: StubSession): String =
    workflowOf(session).sessionFields?.get("face_liveness_method")?.takeIf { it.isJsonPrimitive }?.asString ?: "PASSIVE"

/** A refusal the SDK shows in its status sheet: `{"detail", "can_retry", "next_step"}`. */
private fun StubApiServer.refusal(code: Int, detail: String, canRetry: Boolean, nextStep: String? = null) =
    json(code, JsonObject().apply {
        addProperty("detail", detail)
        addProperty("can_retry", canRetry)
        nextStep?.let { addProperty("next_step", it) }
    })

/**
 * `POST /v1/face/analyze/`, multipart: `face_image` (JPEG or PNG), `is_auto_capture`, and any number
 * of `video_segments`. A face the server cannot use may be taken again; a session that is not at a
 * passive face step answers the step it is at, without a retry.
 */
private fun StubApiServer.faceAnalyze(exchange: HttpExchange): Reply {
    val session = sessionOf(exchange)
    requireDeviceId(exchange)
    val parts = multipart(exchange, repeatable = setOf("video_segments"))
    val step = session.currentStep
    if (step !in FACE_STEPS) {
        return refusal(409, "The session is at $step: no face is expected now", canRetry = false, nextStep = step)
    }
    if (livenessMethodOf(session) in ACTIVE_METHODS) {
        return refusal(400, "This verification checks the face with active liveness", canRetry = false)
    }
    val isAuto = when (val value = parts.text("is_auto_capture")) {
        "true" -> true
        "false" -> false
        else -> throw ApiError(400, "is_auto_capture must be true or false, got $value")
    }
    val bytes = parts["face_image"]?.first() ?: throw ApiError(400, "Missing part: face_image")
    val image = try {
        ImageIO.read(ByteArrayInputStream(bytes))
    } catch (e: Exception) {
        null
    } ?: return refusal(400, "The photo could not be read. Please take it again.", canRetry = true)
    if (minOf(image.width, image.height) < MIN_FACE_SIDE) {
        val size = "${image.width}x${image.height}"
        return refusal(400, "The photo is too small: at least $MIN_FACE_SIDE px on each side, got $size. Please take it again.", canRetry = true)
    }
    session.face.uploads.add(StubFaceUpload(
        width = image.width,
        height = image.height,
        byteSize = bytes.size,
        videoSegments = parts["video_segments"]?.size ?: 0,
        isAutoCapture = isAuto
    ))
    val next = session.advance()
    return json(200, JsonObject().apply {
        addProperty("next_step", next)
        addProperty("status", session.status)
    })
}

/**
 * `POST /v1/face/active-liveness/complete/`, called by the liveness page's script once the user has
 * passed: records the completion and moves the session to its next step.
 */
private fun StubApiServer.activeLivenessComplete(exchange: HttpExchange): Reply {
    val session = sessionOf(exchange)
    if (livenessMethodOf(session) !in ACTIVE_METHODS) {
        throw ApiError(400, "This verification does not use active liveness")
    }
    val step = session.currentStep
    if (step !in FACE_STEPS) throw ApiError(409, "The session is at $step: no liveness is expected now")
    session.face.activeLivenessCompleted = true
    val next = session.advance()
    return json(200, JsonObject().apply {
        addProperty("next_step", next)
        addProperty("status", session.status)
    })
}

/**
 * `GET /{lang}/session/{token}?client=didit-sdk` at the web base URL: the active liveness page. Its
 * script films the face, reports the completion with the session's token and tells the SDK through
 * its bridge (`ready`, `completed`, `cancelled`, `error:<code>`). The token is checked by the
 * completion call, as a web app's API would.
 */
private fun StubApiServer.activeLivenessPage(lang: String, token: String): Reply {
    val html = """
        <!doctype html>
        <html lang="$lang">
        <head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>Liveness</title></head>
        <body>
        <video id="camera" autoplay playsinline muted style="width:100%"></video>
        <button id="cancel">Cancel</button>
        <script>
        const bridge = window.DiditSdkBridge;
        const post = (event) => { if (bridge) bridge.postMessage(JSON.stringify({ event })); };
        document.getElementById("cancel").onclick = () => post("cancelled");
        navigator.mediaDevices.getUserMedia({ video: { facingMode: "user" } }).then((stream) => {
          document.getElementById("camera").srcObject = stream;
          post("ready");
          setTimeout(() => {
            stream.getTracks().forEach((track) => track.stop());
            fetch("$LIVENESS_COMPLETE", { method: "POST", headers: { "Session-Token": "$token" } })
              .then((answer) => post(answer.ok ? "completed" : "error:verification_failed"))
              .catch(() => post("error:verification_failed"));
          }, 3000);
        }).catch(() => post("error:camera_permission_denied"));
        </script>
        </body>
        </html>
    """.trimIndent()
    return Reply(200, html.toByteArray(Charsets.UTF_8), "text/html; charset=utf-8")
}
