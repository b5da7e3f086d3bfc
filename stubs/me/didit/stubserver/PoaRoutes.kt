/*
 * Stand-in for the verification API's proof-of-address endpoint, which cannot be had here:
 * `POST /v2/poa/ocr/` takes the document of the session's PROOF_OF_ADDRESS step (an image, a TIFF
 * or a PDF, opened with its password when encrypted), checks its type and country against the
 * session's allowed proofs of address, keeps it and moves the session on.
 */
package me.didit.stubserver

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

/** One proof of address posted to `/v2/poa/ocr/` and taken, as the server received it. */
data class StubPoaDocument(
    /** The API name of the type ("utility_bill", ...), if sent. */
    val documentType: String?,
    /** The country of the address, ISO alpha-3, if sent. */
    val country: String?,
    /** "pdf", "tiff", "jpeg" or "png", read from the file's own bytes. */
    val format: String,
    /** A PDF that needed its password to open. */
    val encrypted: Boolean,
    /** The PDF's pages; 1 for an image. */
    val pages: Int,
    val byteSize: Int
)

/** The proofs of address taken, by session id. */
private val poaTaken = ConcurrentHashMap<String, MutableList<StubPoaDocument>>()

/** The proofs of address a session has taken, in order. */
fun StubApiServer.poaDocuments(sessionId: String): List<StubPoaDocument> =
    poaTaken[sessionId]?.let { synchronized(it) { it.toList() } }.orEmpty()

/** The proof-of-address routes: null when [path] is not one of them. */
internal fun StubApiServer.routePoa(exchange: HttpExchange, method: String, path: String): Reply? {
    if (path != POA_OCR_PATH && path != POA_OCR_PATH.trimEnd('/')) return null
    if (method != "POST") throw ApiError(405, "Use POST")
    return poaOcr(exchange)
}

/**
 * `POST /v2/poa/ocr/`, multipart: `document` (the file), `document_type`, `issuing_state` and
 * `password` (for an encrypted PDF). Answers the next step, or 400 with the `code`
 * `pdf_password_required` / `pdf_password_incorrect` when an encrypted PDF cannot be opened.
 */
private fun StubApiServer.poaOcr(exchange: HttpExchange): Reply {
    val session = sessionOf(exchange)
    requireDeviceId(exchange)
    if (session.currentStep != PROOF_OF_ADDRESS) {
        throw ApiError(409, "The session is at ${session.currentStep}: a proof of address is not expected now")
    }
    val parts = multipart(exchange)
    val type = parts["document_type"]?.first()?.toString(Charsets.UTF_8)
    val country = parts["issuing_state"]?.first()?.toString(Charsets.UTF_8)
    val password = parts["password"]?.first()?.toString(Charsets.UTF_8)
    if (type != null && type !in POA_TYPES) throw ApiError(400, "Unknown proof-of-address type: $type")
    if (country != null && !POA_ALPHA3.matches(country)) {
        throw ApiError(400, "issuing_state must be an ISO alpha-3 code, got $country")
    }
    workflowOf(session).sessionFields?.getAsJsonObject("poa_documents_allowed")?.let { allowed ->
        if (type == null || country == null) {
            throw ApiError(400, "document_type and issuing_state are required in this verification")
        }
        val types = allowed.getAsJsonObject(country)?.getAsJsonArray("document_types")?.map { it.asString }
            ?: throw ApiError(400, "Proofs of address from $country are not accepted in this verification")
        if (type !in types) {
            val accepted = types.joinToString(", ") { POA_TYPES[it] ?: it }
            throw ApiError(400, "A ${POA_TYPES[type]} from $country is not accepted here. Accepted: $accepted")
        }
    }
    val bytes = parts["document"]?.first() ?: throw ApiError(400, "Missing part: document")
    val document = if (bytes.startsWith(PDF_MAGIC)) {
        val (pages, encrypted) = try {
            Loader.loadPDF(bytes, password.orEmpty()).use { it.numberOfPages to it.isEncrypted }
        } catch (e: InvalidPasswordException) {
            return if (password.isNullOrEmpty()) {
                passwordError("pdf_password_required", "This PDF is protected: send its password")
            } else {
                passwordError("pdf_password_incorrect", "The password does not open this PDF")
            }
        } catch (e: IOException) {
            throw ApiError(400, "The PDF could not be read: ${e.message}")
        }
        if (pages == 0) throw ApiError(400, "The PDF has no pages")
        StubPoaDocument(type, country, "pdf", encrypted, pages, bytes.size)
    } else {
        val format = imageFormat(bytes)
            ?: throw ApiError(400, "Send a PDF, or a JPEG, PNG or TIFF image of the document")
        val image = try {
            ImageIO.read(ByteArrayInputStream(bytes))
        } catch (e: Exception) {
            null
        } ?: throw ApiError(400, "The $format image could not be read")
        if (minOf(image.width, image.height) < POA_MIN_IMAGE_SIDE) {
            throw ApiError(400, "The image is too small: at least $POA_MIN_IMAGE_SIDE px on each side, got ${image.width}x${image.height}")
        }
        StubPoaDocument(type, country, format, false, 1, bytes.size)
    }
    poaTaken.getOrPut(session.id) { ArrayList() }.let { synchronized(it) { it.add(document) } }
    val next = session.advance()
    return json(200, JsonObject().apply {
        addProperty("next_step", next)
        addProperty("status", session.status)
    })
}

private fun StubApiServer.passwordError(code: String, message: String): Reply =
    json(400, JsonObject().apply {
        addProperty("detail", message)
        addProperty("code", code)
    })

/** The image format named by the file's first bytes, or null for none the endpoint takes. */
private fun imageFormat(bytes: ByteArray): String? = when {
    bytes.startsWith(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte())) -> "jpeg"
    bytes.startsWith(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())) -> "png"
    bytes.startsWith("II*\u0000".toByteArray()) || bytes.startsWith("MM\u0000*".toByteArray()) -> "tiff"
    else -> null
}

private fun ByteArray.startsWith(prefix: ByteArray): Boolean =
    size >= prefix.size && prefix.indices.all { this[it] == prefix[it] }

private const val POA_OCR_PATH = "/v2/poa/ocr/"
private const val PROOF_OF_ADDRESS = "PROOF_OF_ADDRESS"
private const val POA_MIN_IMAGE_SIDE = 300
private val PDF_MAGIC = "%PDF-".toByteArray()
private val POA_ALPHA3 = Regex("^[A-Z]{3}$")
private val POA_TYPES = mapOf(
    "utility_bill" to "utility bill",
    "bank_statement" to "bank statement",
    "tax_document" to "tax document",
    "government_letter" to "government letter"
)
