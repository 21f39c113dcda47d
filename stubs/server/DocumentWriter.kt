// Stand-in for the app's server, used by tests and the start command: writes a cover letter or a
// proposal from the profile, the job description, the example and the notes, and revises it from the
// user's feedback (where the real server would ask a language model).
package stub.server

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

object DocumentWriter {
    /** The DocumentType constants the stand-in knows, with their labels. */
    val labels = mapOf("COVER_LETTER" to "Cover Letter", "PROPOSAL" to "Proposal")

    private val stopWords = ("the and for with you your our are will who this that have has from about able into work working team role " +
        "job position looking we they their what which would should must can all any more other such than then them these those also " +
        "based well very etc including strong experience years year skills knowledge ability plus nice need needs project company join " +
        "seeking candidate responsibilities requirements required preferred help want not but get new using use one two some app apps " +
        "hiring hire build building client clients friendly engineer developer remote").split(' ').toSet()

    fun write(type: String, author: String, profile: JsonObject, job: String, example: String, notes: String): Pair<String, String> {
        val cover = type == "COVER_LETTER"
        val summary = job.lines().map { it.trim() }.first { it.isNotEmpty() }.let { shorten(it, 80) }.trimEnd('.', ':', ';')
        val role = profile.str("title")!!
        val headline = profile.str("headline")?.trim()?.trimEnd('.')?.takeIf { it.isNotEmpty() }?.let { " – $it" }.orEmpty()
        val experience = profile.list("experience")
        val education = profile.list("education")
        val spoken = profile.list("languages").map { "${word(it.str("language"))} (${it.str("proficiency")?.lowercase()})" }
        val jobWords = keywords(job)
        val profileWords = keywords(strings(profile).joinToString(" ")).toSet()
        val matched = jobWords.filter { it in profileWords }.take(5)
        val skills = if (matched.isNotEmpty()) "hands-on experience with ${joined(matched)}" else "experience that fits your needs"
        val exampleLines = example.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val greeting = exampleLines.firstOrNull()?.takeIf { it.endsWith(",") && it.length <= 40 } ?: if (cover) "Dear Hiring Manager," else "Hi there,"
        val signOff = exampleLines.drop(1).lastOrNull { it.endsWith(",") && it.length <= 30 } ?: if (cover) "Kind regards," else "Best regards,"
        val paragraphs = mutableListOf(greeting)
        if (cover) {
            paragraphs += "I am writing to apply for the position you advertised: “$summary”. As a $role$headline, I would bring $skills to your team."
            experience.take(2).forEachIndexed { i, e ->
                val start = if (i > 0) "Before that, I worked as " else if (e.str("isCurrent") == "true") "I currently work as " else "Most recently I worked as "
                paragraphs += start + job(e) + "." + description(e)
            }
            val background = listOfNotNull(
                education.firstOrNull()?.let { "I studied ${it.str("degree")} at ${it.str("institutionName")}." },
                spoken.takeIf { it.isNotEmpty() }?.let { "I speak ${joined(it)}." },
            )
            if (background.isNotEmpty()) paragraphs += background.joinToString(" ")
        } else {
            paragraphs += "I read your project description – “$summary” – and I would be glad to help. I am a $role$headline."
            val fit = experience.take(3).map { "- ${job(it)}${description(it).trim().let { d -> if (d.isEmpty()) "" else ": $d" }}" } +
                listOfNotNull(matched.takeIf { it.isNotEmpty() }?.let { "- Hands-on with ${joined(it)}" })
            if (fit.isNotEmpty()) paragraphs += (listOf("Why I am a good fit:") + fit).joinToString("\n")
            paragraphs += "How I would work on it:\n1. Agree on the goals, scope and timeline with you.\n" +
                "2. Deliver in small milestones with an update after each one.\n3. Review the result with you and refine it until it fits."
        }
        if (notes.isNotEmpty()) paragraphs += sentence(notes)
        paragraphs += if (cover) "I would welcome the chance to discuss how I can contribute. Thank you for your time and consideration."
            else "I am happy to answer any questions or to talk the details over in a short call."
        paragraphs += "$signOff\n$author".trim()
        return "${labels.getValue(type)} – ${shorten(summary, 50)}" to paragraphs.joinToString("\n\n")
    }

    /**
     * Applies one feedback message: "rename to X", "replace A with B", shorter, more formal, more casual,
     * more enthusiastic, "remove X"; anything else ("mention that ...", "add ...") is added as a paragraph
     * before the closing one.
     */
    fun revise(title: String, content: String, feedback: String): Pair<String, String> {
        val f = feedback.trim().trimEnd('.', '!')
        val lower = f.lowercase()
        Regex("(?i)\\b(?:rename|retitle|title)(?: it)?(?: to|:)\\s*[\"“]?(.+?)[\"”]?$").find(f)?.let { return it.groupValues[1] to content }
        Regex("(?i)\\breplace\\s+[\"“]?(.+?)[\"”]?\\s+with\\s+[\"“]?(.+?)[\"”]?$").find(f)?.let {
            return title to content.replace(it.groupValues[1], it.groupValues[2], ignoreCase = true)
        }
        val paragraphs = content.split("\n\n").toMutableList()
        val body = 1 until paragraphs.size - 2
        val remove = Regex("(?i)\\b(?:remove|delete|drop|leave out|don't mention|do not mention)\\s+(?:the\\s+)?[\"“]?(.+?)[\"”]?$").find(f)
        when {
            listOf("shorter", "shorten", "concise", "too long", "brief").any { it in lower } -> {
                val before = paragraphs.toList()
                for (i in body) paragraphs[i] = paragraphs[i].lines().let { lines -> if (lines.size > 1) lines.take(3).joinToString("\n") else firstSentence(lines[0]) }
                if (paragraphs == before && body.count() > 1) paragraphs.removeAt(body.last)
            }
            listOf("less formal", "casual", "friendl", "relaxed").any { it in lower } -> return title to swap(content, casual)
            "formal" in lower || "professional" in lower -> return title to swap(content, casual.map { (a, b) -> b to a })
            listOf("enthusias", "excit", "passion").any { it in lower } ->
                paragraphs[minOf(1, paragraphs.size - 1)] = "I am genuinely excited about this opportunity. " + paragraphs[minOf(1, paragraphs.size - 1)]
            remove != null -> for (i in body) {
                paragraphs[i] = Regex("[^.!?\\n]+[.!?]?|\\n").findAll(paragraphs[i]).map { it.value }
                    .filterNot { it.contains(remove.groupValues[1], ignoreCase = true) }.joinToString("").trim()
            }
            else -> {
                val said = Regex("(?i)^(?:please\\s+)?(?:also\\s+)?(?:mention|add|include|say|write|state)\\s+(?:that\\s+)?(.+)$").find(f)?.groupValues?.get(1) ?: f
                paragraphs.add(maxOf(1, paragraphs.size - 2), sentence(said))
            }
        }
        return title to paragraphs.filter { it.isNotBlank() }.joinToString("\n\n")
    }

    private val casual = listOf(
        "Dear Hiring Manager," to "Hi there,", "Kind regards," to "Best,", "Best regards," to "Best,", "I am" to "I'm",
        "I would" to "I'd", "I have" to "I've", "I will" to "I'll", "do not" to "don't", "Thank you" to "Thanks",
    )

    private fun swap(text: String, pairs: List<Pair<String, String>>) = pairs.fold(text) { t, (a, b) -> t.replace(a, b) }

    private fun job(e: JsonObject) = buildString {
        append(e.str("position")?.takeIf { it.isNotBlank() } ?: "a professional")
        e.str("company")?.takeIf { it.isNotBlank() }?.let { append(" at $it") }
    }

    private fun description(e: JsonObject) = e.str("description")?.lines()?.map { it.trim() }?.filter { it.isNotEmpty() }
        ?.joinToString(" ") { sentence(it) }?.let { " $it" }.orEmpty()

    private fun keywords(text: String) = Regex("[A-Za-z][A-Za-z0-9+#]*[A-Za-z0-9+#]").findAll(text).map { it.value.lowercase() }
        .filter { it.length >= 3 && it !in stopWords }.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.map { it.key }

    private fun strings(e: JsonElement?): List<String> = when (e) {
        is JsonObject -> e.values.flatMap { strings(it) }
        is JsonPrimitive -> if (e.isString) listOf(e.content) else emptyList()
        null -> emptyList()
        else -> e.jsonArray.flatMap { strings(it) }
    }

    private fun JsonObject.list(key: String) = (this[key] as? kotlinx.serialization.json.JsonArray).orEmpty().map { it.jsonObject }

    private fun word(s: String?) = s.orEmpty().lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }

    private fun joined(items: List<String>) = if (items.size < 2) items.joinToString() else items.dropLast(1).joinToString(", ") + " and " + items.last()

    private fun sentence(s: String) = s.trim().replaceFirstChar { it.uppercase() }.let { if (it.last() in ".!?") it else "$it." }

    private fun firstSentence(s: String) = Regex("^(.+?[.!?])(\\s|$)").find(s)?.groupValues?.get(1) ?: s

    private fun shorten(s: String, max: Int) = if (s.length <= max) s else s.take(max).substringBeforeLast(' ') + "…"
}
