// Stand-in for the app's server, used by tests and the start command: the real server can't be had.
// It serves every call the app makes (see the API classes in api/auth), keeps its data in memory and
// computes each answer from the request and its state. Verification and reset links are "mailed" to
// an in-memory outbox (the outbox property, GET /outbox) and printed on stdout.
package stub.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID

/** One "mailed" link: [link] is proposaic://verify-email?token=.. or proposaic://reset-password?token=.. */
data class Mail(val to: String, val subject: String, val link: String, val token: String)

class ApiError(val status: Int, message: String, val body: JsonObject? = null) : RuntimeException(message)

class StubServer(
    private val dailyGenerations: Int = 5,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private class User(val id: String, var email: String, var firstName: String, var lastName: String, var password: String?, var verified: Boolean)
    private class Profile(val id: String, val userId: String, var fields: JsonObject)
    private class Doc(val id: String, val userId: String, val type: String, var title: String, val log: MutableList<JsonObject>, val createdAt: Long, var lastModifiedAt: Long, var archived: Boolean = false, val ratings: MutableList<String> = mutableListOf())
    private class OneTimeToken(val userId: String, val kind: String, var used: Boolean = false)
    private class Request(val method: String, val path: String, val query: Map<String, String>, val contentType: String, val body: ByteArray, val auth: String?)

    private val lock = Any()
    private var server: HttpServer? = null
    private val users = LinkedHashMap<String, User>()
    private val sessions = HashMap<String, String>()
    private val tokens = HashMap<String, OneTimeToken>()
    private val profiles = LinkedHashMap<String, Profile>()
    private val documents = LinkedHashMap<String, Doc>()
    private val generations = HashMap<String, MutableList<Long>>()
    private val onboarding = HashMap<String, List<Pair<String, String>>>()
    private val mails = mutableListOf<Mail>()

    private val questions: JsonArray by lazy { Json.parseToJsonElement(resource("onboarding-questions.json")).jsonObject.getValue("questions").jsonArray }

    val outbox: List<Mail> get() = synchronized(lock) { mails.toList() }

    /** Test helper: the newest link mailed to [to] whose kind is [kind] ("verify-email" or "reset-password"). */
    fun lastLink(to: String, kind: String): String? = outbox.lastOrNull { it.to.equals(to, true) && it.link.startsWith("proposaic://$kind?") }?.link

    /** Starts on 127.0.0.1 ([port] 0 = any free port); returns the base URL without a trailing slash, as the app appends "/path". */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://${s.address.address.hostAddress}:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val (status, answer) = try {
            val uri = exchange.requestURI
            val request = Request(
                exchange.requestMethod, uri.path.replace(Regex("/+"), "/").trimEnd('/'), parseForm(uri.rawQuery ?: ""),
                exchange.requestHeaders.getFirst("Content-Type") ?: "", exchange.requestBody.readBytes(), exchange.requestHeaders.getFirst("Authorization"),
            )
            200 to synchronized(lock) { route(request) }
        } catch (e: ApiError) {
            e.status to (e.body ?: buildJsonObject { put("message", e.message) })
        } catch (e: IllegalArgumentException) {
            400 to buildJsonObject { put("message", "Malformed request: ${e.message}") }
        } catch (e: Exception) {
            500 to buildJsonObject { put("message", "Stub server error: $e") }
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(r: Request): JsonElement {
        val seg = r.path.trim('/').split('/')
        return when ("${r.method} ${r.path}") {
            "POST /register" -> register(r.json())
            "POST /login" -> login(r.json())
            "POST /googleSignIn" -> googleSignIn(r.json())
            "GET /account" -> userJson(user(r))
            "PUT /account" -> updateAccount(user(r), r.json())
            "POST /changePassword" -> changePassword(user(r), r.json())
            "POST /confirmEmail" -> useToken(parseForm(String(r.body))["token"], "verify-email").let { it.verified = true; message("Email verified") }
            "POST /resendEmailVerification" -> resendVerification(user(r))
            "POST /requestPasswordReset" -> requestPasswordReset(r.json())
            "POST /confirmPasswordReset" -> confirmPasswordReset(r.json())
            "GET /outbox" -> JsonArray(mails.filter { m -> r.query["to"].let { it == null || it.equals(m.to, true) } }.map(::mailJson))
            "GET /termsandconditions" -> textDocument("terms-and-conditions.md")
            "GET /privacypolicy" -> textDocument("privacy-policy.md")
            "GET /onboarding/questions" -> buildJsonObject { put("questions", JsonArray(questions.map(::publicQuestion))) }
            "GET /onboarding/completed" -> (user(r).id in onboarding).let { buildJsonObject { put("completed", it); put("isCompleted", it) } }
            "POST /onboarding/responses" -> saveOnboarding(user(r), r.json())
            "GET /user/profiles" -> user(r).let { u -> JsonArray(profiles.values.filter { it.userId == u.id }.map(::profileJson)) }
            "POST /user/profiles" -> user(r).let { u -> Profile(newId(), u.id, profileFields(r.json())).also { profiles[it.id] = it }.let(::profileJson) }
            "POST /user/profiles/file" -> user(r).let { CvReader.read(multipart(r)["file"]?.text ?: throw ApiError(400, "Attach the CV as the multipart part \"file\"")) }
            "POST /professionaldocuments/generate" -> generate(user(r), multipart(r))
            "GET /professionaldocuments" -> listDocuments(user(r), r.query, archived = if (r.query["includeArchived"] == "true") null else false)
            "GET /professionaldocuments/archived" -> listDocuments(user(r), r.query, archived = true)
            "POST /professionaldocuments/feedback" -> feedback(user(r), r.json())
            else -> when {
                seg.size == 3 && seg[0] == "user" && seg[1] == "profiles" && r.method == "PUT" ->
                    ownProfile(user(r), seg[2]).apply { fields = profileFields(r.json()) }.let(::profileJson)
                seg.size == 3 && seg[0] == "user" && seg[1] == "profiles" && r.method == "DELETE" ->
                    profiles.remove(ownProfile(user(r), seg[2]).id).let { message("Profile deleted") }
                seg.size == 2 && seg[0] == "professionaldocuments" && r.method == "DELETE" ->
                    documents.remove(ownDocument(user(r), seg[1]).id).let { message("Document deleted") }
                seg.size == 3 && seg[0] == "professionaldocuments" && r.method == "POST" -> {
                    val doc = ownDocument(user(r), seg[1])
                    when (seg[2]) {
                        "archive" -> documentJson(doc.apply { archived = true })
                        "unarchive" -> documentJson(doc.apply { archived = false })
                        "positivefeedback", "negativefeedback" -> {
                            val text = r.jsonOrNull()?.str("message").orEmpty()
                            doc.ratings += "${seg[2].removeSuffix("feedback")}: $text"
                            message("Thank you for your feedback")
                        }
                        else -> throw ApiError(404, "No route for ${r.method} ${r.path}")
                    }
                }
                else -> throw ApiError(404, "No route for ${r.method} ${r.path}")
            }
        }
    }

    // ---- accounts ----

    private fun register(b: JsonObject): JsonElement {
        val email = b.req("email").trim()
        if (!email.contains('@')) throw ApiError(400, "Enter a valid email address")
        if (userByEmail(email) != null) throw ApiError(409, "An account with this email already exists")
        val user = User(newId(), email, b.req("firstName").trim(), b.req("lastName").trim(), b.req("password"), verified = false)
        users[user.id] = user
        mail(user, "verify-email", "Verify your email address")
        return session(user)
    }

    private fun login(b: JsonObject): JsonElement {
        val user = userByEmail(b.req("email").trim())
        if (user?.password == null || user.password != b.req("password")) throw ApiError(400, "Invalid email or password")
        return session(user)
    }

    /** The id token is an unsigned JWT "header.payload." whose payload has sub, email, given_name, family_name. */
    private fun googleSignIn(b: JsonObject): JsonElement {
        val claims = runCatching {
            // Only the payload segment is Base64url-decoded and parsed. No signature, issuer,
            // audience or expiry is checked, so any well-formed payload with an email signs in. A
            // real Google ID token is a JWT signed by Google that carries iss, aud and exp claims.
            Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(b.req("idToken").split('.')[1]))).jsonObject
        }.getOrNull() ?: throw ApiError(400, "Invalid Google ID token")
        val email = claims.str("email")?.takeIf { it.contains('@') } ?: throw ApiError(400, "The Google ID token has no email")
        val user = userByEmail(email)?.apply { verified = true }
            ?: User(newId(), email, claims.str("given_name").orEmpty(), claims.str("family_name").orEmpty(), null, verified = true).also { users[it.id] = it }
        return session(user)
    }

    /** The delete-account flow sends {email, isDeleted: true}; the email must be the account's. Otherwise names may be updated. */
    private fun updateAccount(user: User, b: JsonObject): JsonElement {
        if (b.str("isDeleted") == "true") {
            if (!b.req("email").trim().equals(user.email, true)) throw ApiError(400, "Email doesn't match your account email")
            users.remove(user.id)
            sessions.values.removeAll { it == user.id }
            tokens.values.removeAll { it.userId == user.id }
            profiles.values.removeAll { it.userId == user.id }
            documents.values.removeAll { it.userId == user.id }
            generations.remove(user.id)
            onboarding.remove(user.id)
            return message("Account deleted")
        }
        b.str("firstName")?.takeIf { it.isNotBlank() }?.let { user.firstName = it.trim() }
        b.str("lastName")?.takeIf { it.isNotBlank() }?.let { user.lastName = it.trim() }
        return userJson(user)
    }

    private fun changePassword(user: User, b: JsonObject): JsonElement {
        if (user.password == null || user.password != b.req("oldPassword")) throw ApiError(400, "Old password is incorrect")
        user.password = b.req("newPassword")
        return message("Password changed")
    }

    private fun resendVerification(user: User): JsonElement {
        if (user.verified) throw ApiError(400, "Your email is already verified")
        mail(user, "verify-email", "Verify your email address")
        return message("Verification email sent")
    }

    /** An unknown email answers 200 like a known one, without mailing, so the call does not reveal who has an account. */
    private fun requestPasswordReset(b: JsonObject): JsonElement {
        val email = b.req("email").trim()
        userByEmail(email)?.let { mail(it, "reset-password", "Reset your password") }
        return message("If an account exists for $email, a reset link has been sent")
    }

    private fun confirmPasswordReset(b: JsonObject): JsonElement {
        val password = b.req("newPassword")
        useToken(b.req("token"), "reset-password").password = password
        return message("Password reset")
    }

    private fun session(user: User): JsonElement {
        val token = UUID.randomUUID().toString()
        sessions[token] = user.id
        return buildJsonObject { put("accessToken", token) }
    }

    private fun user(r: Request): User =
        r.auth?.removePrefix("Bearer ")?.trim()?.let { sessions[it] }?.let { users[it] } ?: throw ApiError(401, "Not signed in")

    private fun userByEmail(email: String) = users.values.firstOrNull { it.email.equals(email, true) }

    private fun userJson(u: User) = buildJsonObject {
        put("id", u.id); put("email", u.email); put("firstName", u.firstName); put("lastName", u.lastName)
        put("isVerified", u.verified); put("hasProfile", profiles.values.any { it.userId == u.id })
    }

    private fun mail(user: User, kind: String, subject: String) {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = OneTimeToken(user.id, kind)
        val mail = Mail(user.email, subject, "proposaic://$kind?token=$token", token)
        mails += mail
        println("[stub-server] mail to ${mail.to}: ${mail.subject} ${mail.link}")
    }

    private fun useToken(token: String?, kind: String): User {
        val t = tokens[token ?: ""]?.takeIf { !it.used && it.kind == kind && it.userId in users }
            ?: throw ApiError(400, "This link is invalid or has already been used")
        t.used = true
        return users.getValue(t.userId)
    }

    private fun mailJson(m: Mail) = buildJsonObject { put("to", m.to); put("subject", m.subject); put("link", m.link); put("token", m.token) }

    // ---- onboarding ----

    private fun publicQuestion(q: JsonElement) = JsonObject(q.jsonObject + ("options" to JsonArray(q.jsonObject["options"]?.jsonArray.orEmpty().map { JsonObject(it.jsonObject - "documentType") })))

    /** Checks each answer against its question, then the required questions on the path the answers take; the chosen options' documentType decides the result. */
    private fun saveOnboarding(user: User, b: JsonObject): JsonElement {
        val answers = (b["responses"] as? JsonArray ?: throw ApiError(400, "responses is required"))
            .map { it.jsonObject.req("questionId") to it.jsonObject.str("response").orEmpty().trim() }
            .filter { it.second.isNotEmpty() }
        val byQuestion = answers.groupBy({ it.first }, { it.second })
        fun fail(message: String): Nothing = throw ApiError(400, message, buildJsonObject { put("success", false); put("message", message); put("documentType", JsonNull) })
        val byId = questions.associateBy { it.jsonObject.str("questionId")!! }
        for ((id, values) in byQuestion) {
            val q = byId[id]?.jsonObject ?: fail("Unknown question $id")
            val optionIds = q["options"]?.jsonArray.orEmpty().map { it.jsonObject.str("id") }
            val ok = when (q.str("questionType")) {
                "SINGLE_SELECT" -> values.size == 1 && values[0] in optionIds
                "MULTI_SELECT" -> values.all { it in optionIds }
                "NUMERIC_INPUT" -> values.size == 1 && values[0].toDoubleOrNull() != null
                else -> values.size == 1
            }
            if (!ok) fail("Invalid answer to \"${q.str("questionText")}\": ${values.joinToString()}")
        }
        var next = questions.firstOrNull { it.jsonObject["dependsOn"].isNull() }?.jsonObject
        val seen = mutableSetOf<String>()
        while (next != null && seen.add(next.str("questionId")!!)) {
            val q: JsonObject = next
            val dep = q["dependsOn"]?.takeIf { it !is JsonNull }?.jsonObject
            val shown = dep == null || dep.str("questionId")?.let { byQuestion[it] }?.singleOrNull() == dep.str("expectedValue")
            val answer = byQuestion[q.str("questionId")]
            if (shown && answer == null && q.str("isRequired") != "false") fail("Please answer \"${q.str("questionText")}\"")
            val mapping = q["nextQuestionMapping"] as? JsonObject
            val nextId = if (shown && mapping != null && mapping.isNotEmpty()) answer?.firstOrNull()?.let { mapping[it] }.str() else q.str("nextQuestionId")
            next = nextId?.let { byId[it]?.jsonObject }
        }
        val documentType = answers.mapNotNull { (id, value) ->
            byId.getValue(id).jsonObject["options"]?.jsonArray?.firstOrNull { it.jsonObject.str("id") == value }?.jsonObject?.str("documentType")
        }.lastOrNull()
        onboarding[user.id] = answers
        return buildJsonObject { put("success", true); put("message", "Saved ${answers.size} answers"); put("documentType", documentType) }
    }

    // ---- profiles ----

    private fun profileFields(b: JsonObject): JsonObject {
        val title = b.req("title").trim()
        return buildJsonObject {
            put("title", title)
            b.str("headline")?.let { put("headline", it) }
            for (key in listOf("experience", "education", "languages", "links")) put(key, b[key] as? JsonArray ?: JsonArray(emptyList()))
        }
    }

    private fun profileJson(p: Profile) = JsonObject(mapOf("_id" to JsonPrimitive(p.id), "userId" to JsonPrimitive(p.userId)) + p.fields)

    private fun ownProfile(user: User, id: String) = profiles[id]?.takeIf { it.userId == user.id } ?: throw ApiError(404, "Profile not found")

    // ---- documents ----

    private fun generate(user: User, parts: Map<String, Part>): JsonElement {
        val request = parts["request"]?.let { Json.parseToJsonElement(it.text).jsonObject } ?: throw ApiError(400, "The multipart part \"request\" is required")
        val type = request.req("type")
        if (type !in DocumentWriter.labels) throw ApiError(400, "Unknown document type $type")
        val profile = ownProfile(user, request.req("profileId"))
        val job = parts["file"]?.text?.trim()?.takeIf { it.isNotEmpty() } ?: request.str("jobDescription").orEmpty().trim()
        if (job.isEmpty()) throw ApiError(400, "Job description or file is required")
        val now = clock()
        val today = generations.getOrPut(user.id) { mutableListOf() }.apply { removeAll { it < dayStart(now) } }
        if (today.size >= dailyGenerations) {
            throw ApiError(429, "You have used all $dailyGenerations generations for today. More are available from ${Instant.ofEpochMilli(nextReset(now))}.")
        }
        today += now
        val example = request.str("documentExample").orEmpty().trim()
        val notes = request.str("additionalNotes").orEmpty().trim()
        val (title, content) = DocumentWriter.write(type, "${user.firstName} ${user.lastName}".trim(), profile.fields, job, example, notes)
        val asked = buildString {
            append("Write a ${DocumentWriter.labels.getValue(type).lowercase()} with my profile \"${profile.fields.str("title")}\" for this job:\n\n$job")
            if (example.isNotEmpty()) append("\n\nExample:\n$example")
            if (notes.isNotEmpty()) append("\n\nNotes: $notes")
        }
        val doc = Doc(newId(), user.id, type, title, mutableListOf(logEntry("DocumentUserRequest", JsonPrimitive(asked), now), logEntry("DocumentAssistantResponse", generated(title, content), now)), now, now)
        documents[doc.id] = doc
        return documentJson(doc)
    }

    private fun feedback(user: User, b: JsonObject): JsonElement {
        val doc = ownDocument(user, b.req("documentId"))
        val text = b.req("message").trim()
        val last = doc.log.last { it.str("type") != "DocumentUserFeedback" && it.str("type") != "DocumentUserRequest" }["message"]!!.jsonObject
        val (title, content) = DocumentWriter.revise(last.str("title")!!, last.str("content")!!, text)
        val now = clock()
        doc.log += logEntry("DocumentUserFeedback", JsonPrimitive(text), now)
        doc.log += logEntry("DocumentAssistantFeedbackResponse", generated(title, content), now)
        doc.title = title
        doc.lastModifiedAt = now
        return documentJson(doc)
    }

    /** page is 1-based; sortBy date (creation time) or title; sortOrder asc or desc. */
    private fun listDocuments(user: User, q: Map<String, String>, archived: Boolean?): JsonElement {
        val page = (q["page"] ?: "1").toIntOrNull()?.takeIf { it >= 1 } ?: throw ApiError(400, "page must be 1 or more")
        val size = (q["pageSize"] ?: "20").toIntOrNull()?.takeIf { it in 1..100 } ?: throw ApiError(400, "pageSize must be 1 to 100")
        val order: Comparator<Doc> = when (q["sortBy"] ?: "date") {
            "date" -> compareBy { it.createdAt }
            "title" -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.title }
            else -> throw ApiError(400, "sortBy must be date or title")
        }
        val sorted = documents.values.filter { it.userId == user.id && (archived == null || it.archived == archived) }.let {
            when (q["sortOrder"] ?: "desc") {
                "asc" -> it.sortedWith(order)
                "desc" -> it.asReversed().sortedWith(order.reversed()) // equal keys: newest first
                else -> throw ApiError(400, "sortOrder must be asc or desc")
            }
        }
        val now = clock()
        return buildJsonObject {
            put("items", JsonArray(sorted.drop((page - 1) * size).take(size).map(::documentJson)))
            put("page", page)
            put("totalPages", maxOf(1, (sorted.size + size - 1) / size))
            put("totalCount", sorted.size)
            put("remainingGenerationsToday", maxOf(0, dailyGenerations - generations[user.id].orEmpty().count { it >= dayStart(now) }))
            put("nextResetTimestamp", nextReset(now))
        }
    }

    private fun ownDocument(user: User, id: String) = documents[id]?.takeIf { it.userId == user.id } ?: throw ApiError(404, "Document not found")

    private fun documentJson(d: Doc) = buildJsonObject {
        put("_id", d.id); put("type", d.type); put("title", d.title); put("log", JsonArray(d.log))
        put("createdAt", d.createdAt); put("lastModifiedAt", d.lastModifiedAt); put("isArchived", d.archived)
    }

    private fun logEntry(type: String, message: JsonElement, at: Long) =
        buildJsonObject { put("type", type); put("message", message); put("createdAt", Instant.ofEpochMilli(at).toString()) }

    private fun generated(title: String, content: String) = buildJsonObject { put("title", title); put("content", content) }

    private fun dayStart(now: Long) = LocalDate.ofInstant(Instant.ofEpochMilli(now), ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

    private fun nextReset(now: Long) = dayStart(now) + 24 * 60 * 60 * 1000L

    // ---- legal pages and helpers ----

    /** The markdown file's first "# " line is the title, the rest is the text; the leading HTML comment is left out. */
    private fun textDocument(name: String): JsonElement {
        val lines = resource(name).replace(Regex("(?s)^<!--.*?-->\\s*"), "").lines()
        val heading = lines.indexOfFirst { it.startsWith("# ") }
        return buildJsonObject {
            put("title", lines.getOrNull(heading)?.removePrefix("# ")?.trim() ?: name)
            put("text", lines.drop(heading + 1).joinToString("\n").trim())
        }
    }

    private fun multipart(r: Request) = parseMultipart(r.contentType, r.body)

    private fun Request.jsonOrNull(): JsonObject? = String(body).trim().takeIf { it.isNotEmpty() && it != "null" }?.let { Json.parseToJsonElement(it) as? JsonObject }

    private fun Request.json(): JsonObject = jsonOrNull() ?: throw ApiError(400, "A JSON object body is required")

    private fun message(text: String) = buildJsonObject { put("message", text) }

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(24)

    private fun resource(name: String) = StubServer::class.java.getResourceAsStream("/$name")?.use { String(it.readBytes()) }
        ?: error("$name is missing from the class path (stubs/server-data)")

    private fun parseForm(s: String) = s.split('&').filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
}

internal fun JsonElement?.str(): String? = (this as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

internal fun JsonElement?.isNull() = this == null || this is JsonNull

internal fun JsonObject.str(key: String): String? = this[key].str()

internal fun JsonObject.req(key: String): String = str(key)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "$key is required")

/** Starts the stand-in on the port given as the first argument (default 8080) and prints its base URL. */
fun main(args: Array<String>) {
    val url = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stub server running at $url (stop with Ctrl+C)")
}
