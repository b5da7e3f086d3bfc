/*
 * KYB endpoints of the stand-in API server: company search in a small registry data file
 * (`companies.json`, next to StubApiServer on the class path), the search status poll, the choice
 * of a company, the submission of the company data, of its key people and of its documents by
 * group, and the emails that send an associated party its verification link.
 */
package me.didit.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.io.InputStreamReader
import java.text.Normalizer
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** One document taken for a required document group of `/v1/kyb/documents/`. */
data class StubKybDocument(
    val group: String,
    /** "pdf", "png", "jpeg" or "webp", read from the file's own bytes. */
    val format: String,
    val byteSize: Int
)

/** One party of the key people the session took at `/v1/kyb/key-people/`. */
data class StubKybParty(
    val name: String,
    val entityType: String,
    val role: String?,
    val ownershipPercent: Double?,
    val email: String?
)

/** One email of `/v1/kyb/send-party-email/`: the party's verification link sent to [email]. */
data class StubKybPartyEmail(val partyName: String, val email: String, val locale: String?, val link: String)

/**
 * The KYB state of one session: its last search (resolved by the first status poll after it), its
 * key people and those of them who must verify themselves, its documents and its party emails.
 */
private class KybState {
    var results: List<JsonObject>? = null
    var resolved = false
    var keyPeople: List<StubKybParty>? = null
    /** The `key_people_pending` entries of the parties who must verify, each with its link. */
    var pending: List<JsonObject> = emptyList()
    val documents = LinkedHashMap<String, MutableList<StubKybDocument>>()
    val partyEmails = ArrayList<StubKybPartyEmail>()
}

/** KYB state by session id. */
private val kybStates = ConcurrentHashMap<String, KybState>()

/** The registry companies of `companies.json`, each with its `id` and the keys of a KYB check. */
private val companies: List<JsonObject> by lazy {
    val stream = StubApiServer::class.java.getResourceAsStream("companies.json")
        ?: error("companies.json is not on the class path next to ${StubApiServer::class.java.name}")
    stream.use { JsonParser.parseReader(InputStreamReader(it, Charsets.UTF_8)).asJsonObject }
        .getAsJsonArray("companies").map { it.asJsonObject }
}

/** The key people a session took, in the order sent; null before any was taken. */
fun StubApiServer.kybKeyPeople(sessionId: String): List<StubKybParty>? =
    kybStates[sessionId]?.let { synchronized(it) { it.keyPeople } }

/** The documents a session took, by required document group. */
fun StubApiServer.kybDocuments(sessionId: String): Map<String, List<StubKybDocument>> =
    kybStates[sessionId]?.let { state -> synchronized(state) { state.documents.mapValues { it.value.toList() } } }.orEmpty()

/** The `key_people_pending` entries of a session's parties who must still verify themselves. */
internal fun StubApiServer.kybPending(sessionId: String): List<JsonObject> =
    kybStates[sessionId]?.let { synchronized(it) { it.pending } }.orEmpty()

/** The party emails a session sent, in order. */
fun StubApiServer.kybPartyEmails(sessionId: String): List<StubKybPartyEmail> =
    kybStates[sessionId]?.let { synchronized(it) { it.partyEmails.toList() } }.orEmpty()

private const val KYB_REGISTRY = "KYB_REGISTRY"
private const val KYB_KEY_PEOPLE = "KYB_KEY_PEOPLE"
private const val KYB_DOCUMENTS = "KYB_DOCUMENTS"
private const val AWAITING_USER = "Awaiting User"
private val REQUIRED_COMPANY_FIELDS = listOf("company_name", "registration_number", "country_code")

/**
 * `POST /v1/kyb/search/`, `GET /v1/kyb/search/status/`, `POST /v1/kyb/select/` and
 * `POST /v1/kyb/submit/` at the KYB_REGISTRY step, `POST /v1/kyb/key-people/` at KYB_KEY_PEOPLE,
 * `POST /v1/kyb/documents/` at KYB_DOCUMENTS, and `POST /v1/kyb/send-party-email/` at any step,
 * for the session of the `Session-Token` header.
 */
internal fun StubApiServer.routeKyb(exchange: HttpExchange, method: String, path: String): Reply? {
    val (step, what) = when ("$method ${path.trimEnd('/')}") {
        "POST /v1/kyb/search", "GET /v1/kyb/search/status", "POST /v1/kyb/select", "POST /v1/kyb/submit" ->
            KYB_REGISTRY to "the company"
        "POST /v1/kyb/key-people" -> KYB_KEY_PEOPLE to "the key people"
        "POST /v1/kyb/documents" -> KYB_DOCUMENTS to "a document"
        "POST /v1/kyb/send-party-email" -> null to null
        else -> return null
    }
    val session = sessionOf(exchange)
    if (step != null && session.currentStep != step) {
        throw ApiError(409, "The session is at ${session.currentStep}: $what is not expected now")
    }
    val state = kybStates.getOrPut(session.id) { KybState() }
    return when ("$method ${path.trimEnd('/')}") {
        "POST /v1/kyb/search" -> kybSearch(exchange, session, state)
        "GET /v1/kyb/search/status" -> kybSearchStatus(state)
        "POST /v1/kyb/select" -> kybSelect(exchange, session, state)
        "POST /v1/kyb/submit" -> kybSubmit(exchange, session)
        "POST /v1/kyb/key-people" -> kybKeyPeople(exchange, session, state)
        "POST /v1/kyb/documents" -> kybDocuments(exchange, session, state)
        else -> kybSendPartyEmail(exchange, state)
    }
}

/**
 * Searches the registry of an accepted country by name (any part of it, case and accents ignored)
 * or registration number (spaces and case ignored). The answer holds no company yet: the search
 * resolves at the next status poll.
 */
private fun StubApiServer.kybSearch(exchange: HttpExchange, session: StubSession, state: KybState): Reply {
    val body = parseObject(readBody(exchange), "body")
    val country = body.string("country_code")?.uppercase(Locale.ROOT)
        ?: throw ApiError(400, "country_code is required")
    checkAccepted(session, country)
    val name = body.string("name")
    val number = body.string("registration_number")
    if (name == null && number == null) throw ApiError(400, "name or registration_number is required")
    val results = companies.filter { company ->
        val byName = name != null && (matchesName(company, name) || matchesNumber(company, name))
        val byNumber = number != null && matchesNumber(company, number)
        company.string("country_code").equals(country, ignoreCase = true) && (byName || byNumber)
    }
    synchronized(state) {
        state.results = results
        state.resolved = false
    }
    return json(200, searchAnswer(emptyList(), resolved = false))
}

/** The last search: its companies once resolved, which this poll does. */
private fun StubApiServer.kybSearchStatus(state: KybState): Reply {
    val results = synchronized(state) {
        val results = state.results ?: throw ApiError(404, "No company search was made in this session")
        state.resolved = true
        results
    }
    return json(200, searchAnswer(results, resolved = true))
}

/** Chooses a company of the resolved search and answers its registry check. */
private fun StubApiServer.kybSelect(exchange: HttpExchange, session: StubSession, state: KybState): Reply {
    val id = parseObject(readBody(exchange), "body").string("kyb_response_id")
        ?: throw ApiError(400, "kyb_response_id is required")
    val company = synchronized(state) { state.results?.takeIf { state.resolved }?.firstOrNull { it.string("id") == id } }
        ?: throw ApiError(404, "No company $id in the results of this session's search")
    val check = company.deepCopy().apply {
        remove("id")
        addProperty("uuid", UUID.randomUUID().toString())
        addProperty("node_id", session.currentStep)
        addProperty("is_from_registry", true)
        addProperty("fetch_status", "completed")
        addProperty("registry_status", "found")
        addProperty("data_resolved", true)
        addProperty("is_editable", true)
    }
    return json(200, check)
}

/**
 * Takes the company data if its required fields are filled and its country is accepted, then moves
 * the session to its next step.
 */
private fun StubApiServer.kybSubmit(exchange: HttpExchange, session: StubSession): Reply {
    val data = parseObject(readBody(exchange), "body").get("company_data")
        ?.takeIf { it.isJsonObject }?.asJsonObject
        ?: throw ApiError(400, "company_data is required")
    val missing = REQUIRED_COMPANY_FIELDS.filter { data.string(it) == null }
    if (missing.isNotEmpty()) {
        return json(400, JsonObject().apply {
            add("company_data", JsonObject().apply {
                missing.forEach { add(it, JsonArray().apply { add("This field is required.") }) }
            })
        })
    }
    checkAccepted(session, data.string("country_code")!!.uppercase(Locale.ROOT))
    val next = session.advance()
    return json(200, JsonObject().apply {
        addProperty("next_step", next)
        addProperty("status", session.status)
    })
}

/**
 * Takes the key people if each has a name (a person's `full_name`, a company's `company_name`), a
 * person a role (one the workflow's `kyb_role_settings` leaves enabled), a share of 0 to 100, a
 * person at or above the UBO threshold (`kyb_ubo_ownership_threshold`, 25 by default) the role
 * "ubo", and there is a beneficial owner unless `ubo_cannot_identify` is set; then moves the session
 * on. The parties whose role setting requires verification (and who do not skip it, where the
 * setting allows that) are answered in `key_people_pending`, each with its own link, and the
 * session then awaits them.
 */
private fun StubApiServer.kybKeyPeople(exchange: HttpExchange, session: StubSession, state: KybState): Reply {
    val body = parseObject(readBody(exchange), "body")
    val people = body.get("key_people")?.takeIf { it.isJsonArray }?.asJsonArray?.map {
        if (!it.isJsonObject) throw ApiError(400, "key_people must hold objects")
        it.asJsonObject
    } ?: throw ApiError(400, "key_people is required")
    val cannotIdentify = body.flag("ubo_cannot_identify")
    val fields = workflowOf(session).sessionFields
    val threshold = fields?.get("kyb_ubo_ownership_threshold")?.asDouble ?: 25.0
    val settings = fields?.getAsJsonArray("kyb_role_settings")?.associate {
        it.asJsonObject.string("role").orEmpty() to it.asJsonObject
    }.orEmpty()
    val errors = ArrayList<String>()
    val parties = people.mapIndexed { index, person ->
        val isCompany = person.string("entity_type") == "company"
        if (!isCompany && person.string("entity_type") != "person") {
            errors += "Party ${index + 1}: entity_type must be person or company"
        }
        val name = (if (isCompany) person.string("company_name") else person.string("full_name")
            ?: listOfNotNull(person.string("first_name"), person.string("last_name")).joinToString(" ").ifBlank { null })
        val label = name ?: "Party ${index + 1}"
        if (name == null) errors += "$label: ${if (isCompany) "company_name" else "full_name"} is required"
        val role = person.string("role")?.lowercase(Locale.ROOT)
        val setting = role?.let { settings[it] }
        when {
            role == null -> if (!isCompany) errors += "$label: role is required"
            role !in KYB_ROLES || (isCompany && role != "ubo" && role != "shareholder") ->
                errors += "$label: $role is not a role for a ${if (isCompany) "company" else "person"}"
            setting?.flag("enabled", default = true) == false -> errors += "$label: the role $role is not accepted here"
        }
        val share = person.get("ownership_percent")?.takeIf { it.isJsonPrimitive }?.asDouble
        if (share != null && (share < 0 || share > 100)) errors += "$label: ownership_percent must be 0 to 100"
        if (!isCompany && role != "ubo" && share != null && share >= threshold) {
            errors += "$label holds ${fmt(share)}%, at or above the ${fmt(threshold)}% UBO threshold: add as a beneficial owner"
        }
        if (person.flag("skip_verification") && setting?.flag("allow_skip") != true) {
            errors += "$label: verification cannot be skipped for the role $role"
        }
        StubKybParty(label, if (isCompany) "company" else "person", role, share, person.string("email"))
    }
    if (!cannotIdentify && parties.none { it.role == "ubo" }) {
        errors += "Name at least one beneficial owner, or state that none can be identified"
    }
    if (errors.isNotEmpty()) {
        return json(400, JsonObject().apply { add("non_field_errors", JsonArray().apply { errors.forEach { add(it) } }) })
    }
    val pending = people.zip(parties).filter { (person, party) ->
        party.role?.let { settings[it] }?.flag("require_kyc") == true && !person.flag("skip_verification")
    }.map { (person, party) ->
        JsonObject().apply {
            addProperty("name", party.name)
            addProperty("status", "pending")
            addProperty("entity_type", party.entityType)
            addProperty("role", party.role)
            addProperty("position", person.string("position"))
            addProperty("nationality", person.string("nationality"))
            addProperty("ownership_percent", party.ownershipPercent)
            addProperty("verification_link", "$baseUrl/verify/${UUID.randomUUID()}")
            addProperty("sub_flow", if (party.entityType == "company") "KYB" else "KYC")
        }
    }
    synchronized(state) {
        state.keyPeople = parties
        state.pending = pending
    }
    val next = session.advance()
    if (pending.isNotEmpty()) session.status = AWAITING_USER
    return json(200, JsonObject().apply {
        addProperty("next_step", next)
        addProperty("status", session.status)
        if (pending.isNotEmpty()) add("key_people_pending", JsonArray().apply { pending.forEach { add(it.deepCopy()) } })
    })
}

/**
 * Takes the files of the repeated `documents` part (JPEG, PNG, WEBP or PDF), each for the first of
 * the workflow's `kyb_required_document_groups` that has none yet, and answers every group's
 * approved count; once every group has its document the session moves on and `next_step` names
 * its next step.
 */
private fun StubApiServer.kybDocuments(exchange: HttpExchange, session: StubSession, state: KybState): Reply {
    val files = multipart(exchange, repeatable = setOf("documents"))["documents"]
        ?: throw ApiError(400, "Missing part: documents")
    val groups = workflowOf(session).sessionFields?.getAsJsonArray("kyb_required_document_groups")
        ?.map { it.asString.uppercase(Locale.ROOT) }.orEmpty()
    val taken = files.mapIndexed { index, bytes ->
        StubKybDocument("", documentFormat(bytes) ?: throw ApiError(400, "Document ${index + 1} is not a JPEG, PNG, WEBP or PDF file"), bytes.size)
    }
    val approved = synchronized(state) {
        for (document in taken) {
            val group = groups.firstOrNull { state.documents[it].isNullOrEmpty() }
                ?: throw ApiError(409, "Every required document group has its document")
            state.documents.getOrPut(group) { ArrayList() } += document.copy(group = group)
        }
        groups.associateWith { state.documents[it]?.size ?: 0 }
    }
    return json(200, JsonObject().apply {
        addProperty("next_step", if (approved.values.all { it > 0 }) session.advance() else KYB_DOCUMENTS)
        add("document_groups", JsonObject().apply {
            approved.forEach { (group, count) -> add(group, JsonObject().apply { addProperty("approved", count) }) }
        })
    })
}

/** Sends the verification link of a party awaiting verification (`party_name`) to `email`. */
private fun StubApiServer.kybSendPartyEmail(exchange: HttpExchange, state: KybState): Reply {
    val body = parseObject(readBody(exchange), "body")
    val name = body.string("party_name") ?: throw ApiError(400, "party_name is required")
    val email = body.string("email")?.trim() ?: throw ApiError(400, "email is required")
    if (!EMAIL.matches(email)) throw ApiError(400, "email is not a valid address: $email")
    val sent = synchronized(state) {
        val party = state.pending.firstOrNull { it.string("name").equals(name.trim(), ignoreCase = true) }
            ?: throw ApiError(404, "No party named $name is awaiting verification in this session")
        StubKybPartyEmail(party.string("name")!!, email, body.string("locale"), party.string("verification_link")!!)
            .also { state.partyEmails += it }
    }
    return json(200, JsonObject().apply {
        addProperty("party_name", sent.partyName)
        addProperty("email", sent.email)
        addProperty("status", "sent")
    })
}

/** "pdf", "png", "jpeg" or "webp" by the file's leading bytes, else null. */
private fun documentFormat(bytes: ByteArray): String? = when {
    bytes.startsWith("%PDF-".toByteArray()) -> "pdf"
    bytes.startsWith(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())) -> "png"
    bytes.startsWith(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte())) -> "jpeg"
    bytes.size > 12 && bytes.startsWith("RIFF".toByteArray()) && String(bytes, 8, 4, Charsets.US_ASCII) == "WEBP" -> "webp"
    else -> null
}

private fun ByteArray.startsWith(prefix: ByteArray): Boolean =
    size >= prefix.size && prefix.indices.all { this[it] == prefix[it] }

/** A share as people write it: 25 rather than 25.0. */
private fun fmt(value: Double): String = if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

private val EMAIL = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

private val KYB_ROLES = setOf(
    "ubo", "shareholder", "director", "non_executive_director", "chairman", "secretary", "authorized_signatory",
    "representative", "founder", "settlor", "trustee", "beneficiary", "protector", "legal_advisor", "other"
)

/** Refuses a country that the workflow's `kyb_accepted_countries` (when it has them) leaves out. */
private fun StubApiServer.checkAccepted(session: StubSession, country: String) {
    val accepted = workflowOf(session).sessionFields?.getAsJsonArray("kyb_accepted_countries")
        ?.map { it.asString.uppercase(Locale.ROOT) } ?: return
    if (country !in accepted) throw ApiError(400, "Companies of $country are not accepted in this verification")
}

private fun searchAnswer(results: List<JsonObject>, resolved: Boolean) = JsonObject().apply {
    add("companies", JsonArray().apply {
        results.forEach { company ->
            add(JsonObject().apply {
                addProperty("kyb_response_id", company.string("id"))
                addProperty("name", company.string("company_name"))
                addProperty("registration_number", company.string("registration_number"))
                addProperty("status", company.string("status"))
                addProperty("type", company.string("company_type"))
                addProperty("risk_level", company.string("risk_level"))
            })
        }
    })
    add("pagination", JsonObject().apply {
        addProperty("total", results.size)
        addProperty("page", 1)
        addProperty("per_page", 20)
    })
    addProperty("search_status", if (resolved) "completed" else "in_progress")
    addProperty("search_resolved", resolved)
}

private fun matchesName(company: JsonObject, query: String): Boolean =
    fold(company.string("company_name").orEmpty()).contains(fold(query))

private fun matchesNumber(company: JsonObject, query: String): Boolean =
    compact(company.string("registration_number").orEmpty()).let { it.isNotEmpty() && it == compact(query) }

/** Lower case without accents. */
private fun fold(text: String): String =
    Normalizer.normalize(text.trim(), Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "").lowercase(Locale.ROOT)

/** Upper case without spaces. */
private fun compact(text: String): String = text.filterNot { it.isWhitespace() }.uppercase(Locale.ROOT)

private fun readBody(exchange: HttpExchange): String =
    exchange.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)

/** The boolean at [key], or [default] when it is absent or not a boolean. */
private fun JsonObject.flag(key: String, default: Boolean = false): Boolean =
    get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean ?: default

/** The non-blank string at [key], or null. */
private fun JsonObject.string(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }

