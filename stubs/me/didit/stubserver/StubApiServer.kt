/*
 * Stand-in for the verification API server, which cannot be had here: a small working replacement
 * on 127.0.0.1 with a free port. It creates sessions from the workflows in `workflows.json`, answers
 * `current-step` from each session's state, records the events posted to it, takes the document
 * sides posted to OCR (moving the session on) and serves the placeholder logo that white-labelled
 * workflows point at.
 */
package me.didit.stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** One event posted to `/v1/session/{id}/events/create/`, as the server received it. */
data class StubEvent(
    val eventType: String,
    val component: String,
    val step: String,
    val featureStep: String,
    val details: Map<String, Any?>,
    val deviceInfo: Map<String, Any?>,
    val fileSize: Int?
)

/** One document side posted to `/v1/kyc/ocr/` and taken, as the server received it. */
data class StubDocument(
    /** "front" or "back". */
    val side: String,
    /** "P", "ID", "DL" or "RP". */
    val documentType: String,
    /** The issuing country, ISO alpha-3. */
    val country: String,
    /** "camera" or "upload". */
    val captureMethod: String,
    val width: Int,
    val height: Int,
    val byteSize: Int,
    val videoSegments: Int,
    val hasFrontCameraImage: Boolean
)

/**
 * A session's state: its workflow's ordered steps, where it stands in them (with the sub-step
 * OCR_BACK while it waits for a document's back), its status, events and documents.
 */
class StubSession internal constructor(
    val id: String,
    val token: String,
    val workflowId: String,
    /** `vendor_data` of the creating request, if any. */
    val vendorData: String?,
    /** `device_id` of the creating request; null for a session made with [StubApiServer.createSession]. */
    val deviceId: String?,
    private val steps: List<String>,
    status: String,
    startAtEnd: Boolean
) {
    private val lock = Any()
    private var index: Int = if (startAtEnd) steps.size else 0
    private val recorded = ArrayList<StubEvent>()
    private val taken = ArrayList<StubDocument>()
    /** The front whose back the session waits for; set while at OCR_BACK. */
    private var front: StubDocument? = null

    /** OCR_BACK while a back is awaited, else the workflow's step at the index, or "FINISHED" past the last. */
    val currentStep: String
        get() = synchronized(lock) { if (front != null) OCR_BACK else steps.getOrNull(index) ?: FINISHED }

    @Volatile
    var status: String = status

    val events: List<StubEvent>
        get() = synchronized(lock) { recorded.toList() }

    /** The document sides taken, in order. */
    val documents: List<StubDocument>
        get() = synchronized(lock) { taken.toList() }

    /** The current step together with the front awaiting its back (null unless at OCR_BACK). */
    internal fun position(): Pair<String, StubDocument?> = synchronized(lock) { currentStep to front }

    /** Refuses (409) a [side] that the current step does not take: a front at OCR, a back at OCR_BACK. */
    internal fun checkSide(side: String) = synchronized(lock) {
        val step = currentStep
        if (step != (if (side == "back") OCR_BACK else OCR)) {
            throw ApiError(409, "The session is at $step: a document $side is not expected now")
        }
    }

    /**
     * Takes [document] if its side is still the expected one (a back: of the same document as the
     * front), then moves on: to OCR_BACK after a front with a back, else to the workflow's next step.
     * Answers the step the session is at now.
     */
    internal fun takeDocument(document: StubDocument): String = synchronized(lock) {
        checkSide(document.side)
        front?.let {
            if (it.documentType != document.documentType || it.country != document.country) {
                throw ApiError(400, "The back must be of the document of the front: ${it.documentType}, ${it.country}")
            }
        }
        taken.add(document)
        if (document.side == "front" && document.documentType != PASSPORT) {
            front = document
        } else {
            front = null
            index++
        }
        if (status == NOT_STARTED) status = IN_PROGRESS
        currentStep
    }

    /** Moves the session to its workflow's next step and answers that step. */
    internal fun advance(): String = synchronized(lock) {
        index++
        if (status == NOT_STARTED) status = IN_PROGRESS
        currentStep
    }

    /** Adds [event] and answers how many events the session has now. */
    internal fun record(event: StubEvent): Int = synchronized(lock) {
        recorded.add(event)
        recorded.size
    }

    internal companion object {
        const val FINISHED = "FINISHED"
        const val OCR = "OCR"
        const val OCR_BACK = "OCR_BACK"
        const val PASSPORT = "P"
        const val NOT_STARTED = "Not Started"
        const val IN_PROGRESS = "In Progress"
    }
}

/** A workflow of the data file. */
internal class Workflow(
    val id: String,
    val features: List<String>,
    val steps: List<String>,
    val status: String,
    val startAtEnd: Boolean,
    val whiteLabel: JsonObject?,
    val sessionFields: JsonObject?
)

/** An answer to one request. */
internal class Reply(val code: Int, val body: ByteArray, val contentType: String)

/** A request the server refuses, with the status code and message of its `{"detail": …}` answer. */
internal class ApiError(val code: Int, message: String) : Exception(message)

class StubApiServer private constructor(
    private val server: HttpServer,
    private val executor: ExecutorService,
    private val workflows: Map<String, Workflow>,
    private val logo: ByteArray
) {
    val baseUrl: String = "http://127.0.0.1:${server.address.port}"

    private val sessionsById = ConcurrentHashMap<String, StubSession>()
    private val sessionsByToken = ConcurrentHashMap<String, StubSession>()
    private val random = SecureRandom()

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = executor
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    /** The workflow a session was created for. */
    internal fun workflowOf(session: StubSession): Workflow = workflows.getValue(session.workflowId)

    /** The recorded state of a session, or null if the server never created it. */
    fun session(sessionId: String): StubSession? = sessionsById[sessionId]

    /** Creates a session of [workflowId] as `POST /v1/session/unilink/{workflowId}/` does. */
    fun createSession(workflowId: String): StubSession {
        val workflow = requireNotNull(workflows[workflowId]) { "Unknown workflow: $workflowId" }
        return newSession(workflow, vendorData = null, deviceId = null)
    }

    private fun newSession(workflow: Workflow, vendorData: String?, deviceId: String?): StubSession {
        val tokenBytes = ByteArray(32).also { random.nextBytes(it) }
        val session = StubSession(
            id = UUID.randomUUID().toString(),
            token = tokenBytes.joinToString("") { "%02x".format(it) },
            workflowId = workflow.id,
            vendorData = vendorData,
            deviceId = deviceId,
            steps = workflow.steps,
            status = workflow.status,
            startAtEnd = workflow.startAtEnd
        )
        sessionsById[session.id] = session
        sessionsByToken[session.token] = session
        return session
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        val reply = try {
            route(exchange, method, path)
        } catch (e: ApiError) {
            detail(e.code, e.message ?: "Error")
        } catch (e: Exception) {
            System.err.println("[stub-api] $method $path failed: $e")
            detail(500, "Internal error: ${e.message}")
        }
        System.err.println("[stub-api] $method $path ${reply.code}")
        try {
            exchange.responseHeaders.set("Content-Type", reply.contentType)
            exchange.sendResponseHeaders(reply.code, reply.body.size.toLong())
            exchange.responseBody.use { it.write(reply.body) }
        } catch (e: IOException) {
            System.err.println("[stub-api] $method $path: could not answer: ${e.message}")
        } finally {
            exchange.close()
        }
    }

    private fun route(exchange: HttpExchange, method: String, path: String): Reply {
        routeFace(exchange, method, path)?.let { return it }
        routePoa(exchange, method, path)?.let { return it }
        routeQuestionnaire(exchange, method, path)?.let { return it }
        routeKyb(exchange, method, path)?.let { return it }
        routeVerify(exchange, method, path)?.let { return it }
        UNILINK.matchEntire(path)?.let {
            if (method == "POST") return createFromUnilink(exchange, decode(it.groupValues[1]))
        }
        if (path == CURRENT_STEP || path == CURRENT_STEP.trimEnd('/')) {
            if (method == "GET") return currentStep(exchange)
        }
        if (path == OCR_PATH || path == OCR_PATH.trimEnd('/')) {
            if (method == "POST") return ocr(exchange)
        }
        EVENTS.matchEntire(path)?.let {
            if (method == "POST") return createEvent(exchange, decode(it.groupValues[1]))
        }
        if (path == LOGO_PATH && method == "GET") return Reply(200, logo, "image/png")
        throw ApiError(404, "Not found")
    }

    /** `POST /v1/session/unilink/{workflowId}/?device_id=…`, body `{"vendor_data": …}` (optional). */
    private fun createFromUnilink(exchange: HttpExchange, workflowId: String): Reply {
        val workflow = workflows[workflowId] ?: throw ApiError(404, "Workflow not found: $workflowId")
        val deviceId = query(exchange)["device_id"]?.takeIf { it.isNotBlank() }
            ?: throw ApiError(400, "device_id is required")
        val body = exchange.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
        val vendorData = if (body.isBlank()) null else {
            val payload = parseObject(body, "body")
            when (val value = payload.get("vendor_data")) {
                null -> null
                else -> if (value.isJsonNull) null
                else if (value.isJsonPrimitive && value.asJsonPrimitive.isString) value.asString
                else throw ApiError(400, "vendor_data must be a string")
            }
        }
        val session = newSession(workflow, vendorData, deviceId)
        return json(201, JsonObject().apply {
            addProperty("session_id", session.id)
            addProperty("session_token", session.token)
        })
    }

    /** `GET /v1/session/current-step/?lang=…` for the session of the `Session-Token` header. */
    private fun currentStep(exchange: HttpExchange): Reply {
        val session = sessionOf(exchange)
        val workflow = workflows.getValue(session.workflowId)
        val (step, front) = session.position()
        val answer = JsonObject().apply {
            addProperty("session_id", session.id)
            addProperty("current_step", step)
            addProperty("status", session.status)
            addProperty("features", workflow.features.joinToString(" + "))
            front?.let {
                addProperty("country", it.country)
                addProperty("document_type", it.documentType)
            }
        }
        workflow.whiteLabel?.let { whiteLabel ->
            val customization = JsonObject()
            for ((key, value) in whiteLabel.entrySet()) {
                if (key != "logo" && !value.isJsonNull) customization.add(key, value.deepCopy())
            }
            val logoOn = whiteLabel.get("logo")?.takeIf { it.isJsonPrimitive }?.asBoolean == true
            if (logoOn) customization.addProperty("logo_url", "$baseUrl$LOGO_PATH")
            answer.add("white_label_customization", customization)
        }
        workflow.sessionFields?.entrySet()?.forEach { (key, value) ->
            if (!value.isJsonNull) answer.add(key, value.deepCopy())
        }
        val pending = kybPending(session.id)
        if (pending.isNotEmpty()) answer.add("key_people_pending", JsonArray().apply { pending.forEach { add(it.deepCopy()) } })
        return json(200, answer)
    }

    /** `POST /v1/session/{sessionId}/events/create/`, multipart, recorded on the session. */
    private fun createEvent(exchange: HttpExchange, sessionId: String): Reply {
        val session = sessionsById[sessionId] ?: throw ApiError(404, "Session not found: $sessionId")
        if (exchange.requestHeaders.getFirst(SESSION_TOKEN) != session.token) {
            throw ApiError(403, "Session-Token does not match the session")
        }
        requireDeviceId(exchange)
        val parts = multipart(exchange)
        if (parts.text("sent_at").toLongOrNull() == null) throw ApiError(400, "sent_at must be a number")
        val event = StubEvent(
            eventType = parts.text("event_type"),
            component = parts.text("component"),
            step = parts.text("step"),
            featureStep = parts.text("feature_step"),
            details = toMap(parseObject(parts.text("details"), "details")),
            deviceInfo = toMap(parseObject(parts.text("device_info"), "device_info")),
            fileSize = parts["file"]?.first()?.size
        )
        val count = session.record(event)
        return json(201, JsonObject().apply {
            addProperty("recorded", true)
            addProperty("count", count)
        })
    }

    /**
     * `POST /v1/kyc/ocr/`, multipart: one side of the document of the session's OCR step, checked
     * against the workflow's allowed documents and capture methods, stored on the session.
     */
    private fun ocr(exchange: HttpExchange): Reply {
        val session = sessionOf(exchange)
        requireDeviceId(exchange)
        val parts = multipart(exchange, repeatable = setOf("video_segments"))
        val side = parts.text("document_side")
        if (side != "front" && side != "back") throw ApiError(400, "document_side must be front or back, got $side")
        session.checkSide(side)
        val type = parts.text("document_type")
        val typeName = DOCUMENT_TYPES[type] ?: throw ApiError(400, "Unknown document type: $type")
        if (side == "back" && type == StubSession.PASSPORT) throw ApiError(400, "A passport has no back side")
        val country = parts.text("issuing_state")
        if (!ALPHA3.matches(country)) throw ApiError(400, "issuing_state must be an ISO alpha-3 code, got $country")
        val method = parts.text("capture_method")
        if (method != "camera" && method != "upload") {
            throw ApiError(400, "capture_method must be camera or upload, got $method")
        }
        val fields = workflows.getValue(session.workflowId).sessionFields
        fields?.getAsJsonArray("image_capture_methods_allowed")?.map { it.asString }?.let {
            if (method !in it) throw ApiError(400, "Capture by $method is not allowed in this verification")
        }
        fields?.getAsJsonObject("documents_allowed")?.let { allowed ->
            val types = allowed.getAsJsonObject(country)?.getAsJsonArray("document_types")?.map { it.asString }
                ?: throw ApiError(400, "Documents issued by $country are not accepted in this verification")
            if (type !in types) {
                val accepted = types.joinToString(", ") { DOCUMENT_TYPES[it] ?: it }
                throw ApiError(400, "The $typeName of $country is not accepted here. Accepted: $accepted")
            }
        }
        val bytes = parts["image"]?.first() ?: throw ApiError(400, "Missing part: image")
        val image = try {
            ImageIO.read(ByteArrayInputStream(bytes))
        } catch (e: Exception) {
            null
        } ?: throw ApiError(400, "The image could not be read: send a JPEG or PNG photo of the document")
        if (minOf(image.width, image.height) < MIN_IMAGE_SIDE) {
            val size = "${image.width}x${image.height}"
            throw ApiError(400, "The image is too small: at least $MIN_IMAGE_SIDE px on each side, got $size")
        }
        val next = session.takeDocument(StubDocument(
            side = side,
            documentType = type,
            country = country,
            captureMethod = method,
            width = image.width,
            height = image.height,
            byteSize = bytes.size,
            videoSegments = parts["video_segments"]?.size ?: 0,
            hasFrontCameraImage = parts["front_camera_image"] != null
        ))
        return json(200, JsonObject().apply {
            addProperty("next_step", next)
            addProperty("status", session.status)
        })
    }

    /** The session of the `Session-Token` header: 401 without the header, 403 for an unknown token. */
    internal fun sessionOf(exchange: HttpExchange): StubSession {
        val token = exchange.requestHeaders.getFirst(SESSION_TOKEN)
            ?: throw ApiError(401, "Session-Token header is required")
        return sessionsByToken[token] ?: throw ApiError(403, "Invalid session token")
    }

    internal fun requireDeviceId(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst("device_id").isNullOrBlank()) {
            throw ApiError(400, "device_id header is required")
        }
    }

    /** The parts of the request's multipart/form-data body; only [repeatable] names may come more than once. */
    internal fun multipart(exchange: HttpExchange, repeatable: Set<String> = emptySet()): Map<String, List<ByteArray>> {
        val contentType = exchange.requestHeaders.getFirst("Content-Type")
        val mediaType = contentType?.toMediaTypeOrNull()
        if (mediaType == null || mediaType.type != "multipart" || mediaType.subtype != "form-data") {
            throw ApiError(400, "Expected multipart/form-data, got ${contentType ?: "no Content-Type"}")
        }
        return readParts(exchange.requestBody.use { it.readBytes() }, contentType, repeatable)
    }

    internal fun Map<String, List<ByteArray>>.text(name: String): String =
        this[name]?.first()?.toString(Charsets.UTF_8) ?: throw ApiError(400, "Missing part: $name")

    /** The parts of a multipart/form-data body by their form name; a name sent twice is refused unless [repeatable]. */
    private fun readParts(body: ByteArray, contentType: String, repeatable: Set<String>): Map<String, List<ByteArray>> {
        val parts = LinkedHashMap<String, MutableList<ByteArray>>()
        try {
            MultipartReader(body.toResponseBody(contentType.toMediaTypeOrNull())).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"]
                        ?: throw ApiError(400, "A part has no Content-Disposition")
                    val name = FORM_NAME.find(disposition)?.let { it.groupValues[1].ifEmpty { it.groupValues[2] } }
                        ?: throw ApiError(400, "A part has no name: $disposition")
                    val bytes = part.body.readByteArray()
                    val sent = parts.getOrPut(name) { ArrayList() }
                    if (sent.isNotEmpty() && name !in repeatable) throw ApiError(400, "Part sent twice: $name")
                    sent.add(bytes)
                }
            }
        } catch (e: IOException) {
            throw ApiError(400, "Malformed multipart body: ${e.message ?: e.javaClass.simpleName}")
        }
        return parts
    }

    internal fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            decode(key) to decode(it.substringAfter('=', ""))
        }

    internal fun parseObject(text: String, what: String): JsonObject {
        val element = try {
            JsonParser.parseString(text)
        } catch (e: Exception) {
            throw ApiError(400, "$what is not valid JSON")
        }
        if (!element.isJsonObject) throw ApiError(400, "$what must be a JSON object")
        return element.asJsonObject
    }

    internal fun toMap(obj: JsonObject): Map<String, Any?> = gson.fromJson(obj, MAP_TYPE)

    internal fun json(code: Int, body: JsonElement) =
        Reply(code, gson.toJson(body).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    internal fun detail(code: Int, message: String) =
        json(code, JsonObject().apply { addProperty("detail", message) })

    companion object {
        private const val SESSION_TOKEN = "Session-Token"
        private const val CURRENT_STEP = "/v1/session/current-step/"
        private const val LOGO_PATH = "/static/logo.png"
        private const val OCR_PATH = "/v1/kyc/ocr/"
        private const val MIN_IMAGE_SIDE = 300
        private val DOCUMENT_TYPES =
            mapOf("P" to "passport", "ID" to "ID card", "DL" to "driver's license", "RP" to "residence permit")
        private val ALPHA3 = Regex("^[A-Z]{3}$")
        private val UNILINK = Regex("^/v1/session/unilink/([^/]+)/?$")
        private val EVENTS = Regex("^/v1/session/([^/]+)/events/create/?$")
        private val FORM_NAME = Regex("""(?i)\bname=(?:"([^"]*)"|([^;\s]+))""")
        private val MAP_TYPE = object : TypeToken<Map<String, Any?>>() {}.type
        internal val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

        /** Starts a server on a free port of 127.0.0.1, with the workflows of `workflows.json`. */
        fun start(): StubApiServer {
            val workflows = loadWorkflows()
            val logo = resource("logo.png").use { it.readBytes() }
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            val executor = Executors.newCachedThreadPool { runnable ->
                Thread(runnable, "stub-api").apply { isDaemon = true }
            }
            return StubApiServer(server, executor, workflows, logo).also { server.start() }
        }

        private fun resource(name: String) =
            StubApiServer::class.java.getResourceAsStream(name)
                ?: error("$name is not on the class path next to ${StubApiServer::class.java.name}")

        private fun loadWorkflows(): Map<String, Workflow> {
            val root = resource("workflows.json").use {
                JsonParser.parseReader(InputStreamReader(it, Charsets.UTF_8)).asJsonObject
            }
            val workflows = LinkedHashMap<String, Workflow>()
            for (element in root.getAsJsonArray("workflows")) {
                val obj = element.asJsonObject
                val id = obj.get("id").asString
                val steps = obj.getAsJsonArray("steps").map { it.asString }
                val features = obj.getAsJsonArray("features").map { it.asString }
                require(steps.isNotEmpty() && features.isNotEmpty()) { "Workflow $id needs steps and features" }
                require(StubSession.OCR_BACK !in steps) { "Workflow $id: OCR_BACK is a sub-step, not a step" }
                val sessionFields = obj.getAsJsonObject("session_fields")
                sessionFields?.keySet()?.forEach {
                    require(it !in CORE_KEYS) { "Workflow $id: session_fields may not set $it" }
                }
                val workflow = Workflow(
                    id = id,
                    features = features,
                    steps = steps,
                    status = obj.get("status")?.asString ?: "Not Started",
                    startAtEnd = obj.get("start_at_end")?.asBoolean ?: false,
                    whiteLabel = obj.getAsJsonObject("white_label"),
                    sessionFields = sessionFields
                )
                require(workflows.put(id, workflow) == null) { "Workflow $id is listed twice" }
            }
            return workflows
        }

        private val CORE_KEYS =
            setOf(
                "session_id", "current_step", "status", "features", "white_label_customization",
                "country", "document_type"
            )

        private fun decode(text: String): String = URLDecoder.decode(text, Charsets.UTF_8)
    }
}

/** Starts the server, prints `STUB_API_BASE_URL=<baseUrl>` and serves until the process is stopped. */
fun main(@Suppress("UNUSED_PARAMETER") args: Array<String>) {
    val server = StubApiServer.start()
    val stopped = CountDownLatch(1)
    Runtime.getRuntime().addShutdownHook(Thread {
        server.stop()
        stopped.countDown()
    })
    println("STUB_API_BASE_URL=${server.baseUrl}")
    System.out.flush()
    stopped.await()
}
