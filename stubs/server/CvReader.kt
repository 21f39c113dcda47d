// Stand-in for the app's server, used by tests and the start command: reads an uploaded plain-text CV
// into the JSON of a DorveDexRequest (POST /user/profiles/file).
//
// CV layout (UTF-8 text):
//   line 1                  the profile title, e.g. "Senior Android Developer"
//   next lines              the headline (joined), until the first section heading
//   section headings        a line "Experience", "Education", "Languages" or "Links" (any case; may start
//                           with "#" and end with ":")
//   Experience entries      "Position | Company | Period" (period optional), then description lines
//   Education entries       "Degree | Institution | Period", then description lines
//   Period                  "2021-03 - present", "2017 - 2021" (year-month or year; "present" marks the
//                           current job); it fills startDate/endDate as {year, month}, a year alone
//                           meaning January at the start and December at the end
//   Languages lines         "English - Native" (also "English: Fluent", "German (B2)")
//   Links lines             "GitHub: https://github.com/jane" or a bare URL (labelled by its host)
package stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.URI

object CvReader {
    private val sections = mapOf(
        "experience" to "experience", "work experience" to "experience", "employment" to "experience",
        "education" to "education", "languages" to "languages", "links" to "links",
    )

    /** Language constants the app's Language enum is expected to hold; other languages are skipped. */
    val languages = setOf(
        "ENGLISH", "SPANISH", "FRENCH", "GERMAN", "ITALIAN", "PORTUGUESE", "DUTCH", "POLISH", "RUSSIAN", "UKRAINIAN",
        "CHINESE", "JAPANESE", "KOREAN", "ARABIC", "HINDI", "TURKISH",
    )

    private val levels = listOf(
        "NATIVE" to listOf("native", "mother tongue"), "FLUENT" to listOf("fluent", "c2"),
        "ADVANCED" to listOf("advanced", "c1"), "INTERMEDIATE" to listOf("intermediate", "conversational", "b1", "b2"),
        "BEGINNER" to listOf("beginner", "basic", "elementary", "a1", "a2"),
    )

    private class Entry(val fields: List<String>, val lines: MutableList<String> = mutableListOf())

    /** Puts startDate/endDate from the entry's third field; returns whether it ends "present". A period it can't read joins the description. */
    private fun period(e: Entry, into: JsonObjectBuilder): Boolean {
        val text = e.fields.drop(2).joinToString(" ").trim()
        val sides = text.split(Regex("\\s+(?:[-–]|to)\\s+"))
        fun date(s: String, month: Int) = Regex("^(\\d{4})(?:[-/.](\\d{1,2}))?$").find(s.trim())?.groupValues
            ?.let { g -> buildJsonObject { put("year", g[1].toInt()); put("month", g[2].toIntOrNull() ?: month) } }
        val start = date(sides[0], 1) ?: return false.also { if (text.isNotEmpty()) e.lines.add(0, text) }
        into.put("startDate", start)
        val current = sides.getOrNull(1)?.trim()?.lowercase() in setOf("present", "now", "current", "today")
        sides.getOrNull(1)?.let { date(it, 12) }?.let { into.put("endDate", it) }
        return current
    }

    fun read(text: String): JsonObject {
        val head = mutableListOf<String>()
        val entries = mapOf("experience" to mutableListOf<Entry>(), "education" to mutableListOf())
        val plain = mapOf("languages" to mutableListOf<String>(), "links" to mutableListOf())
        var section = "head"
        for (raw in text.removePrefix("\uFEFF").lines()) {
            val line = raw.trim()
            if (line.isEmpty()) continue
            val heading = sections[line.trimStart('#').trim().trimEnd(':').trim().lowercase()]
            when {
                heading != null -> section = heading
                section == "head" -> head += line
                section in plain -> plain.getValue(section) += line
                line.contains('|') -> entries.getValue(section) += Entry(line.split('|').map { it.trim() })
                else -> entries.getValue(section).lastOrNull()?.lines?.add(line.removePrefix("- ").removePrefix("• "))
            }
        }
        val title = head.firstOrNull() ?: throw ApiError(400, "The CV has no title line")
        return buildJsonObject {
            put("title", title)
            if (head.size > 1) put("headline", head.drop(1).joinToString(" "))
            put("experience", JsonArray(entries.getValue("experience").map { e ->
                buildJsonObject {
                    put("company", e.fields.getOrElse(1) { "" })
                    put("position", e.fields[0])
                    put("isCurrent", period(e, this))
                    put("description", e.lines.joinToString("\n"))
                }
            }))
            put("education", JsonArray(entries.getValue("education").map { e ->
                buildJsonObject {
                    put("institutionName", e.fields.getOrElse(1) { "" })
                    put("degree", e.fields[0])
                    period(e, this)
                    put("description", e.lines.joinToString("\n"))
                }
            }))
            put("languages", JsonArray(plain.getValue("languages").mapNotNull { line ->
                val word = line.split(Regex("[-–:(,]"), 2)[0]
                val name = word.trim().uppercase().replace(' ', '_').takeIf { it in languages } ?: return@mapNotNull null
                val level = line.removePrefix(word).lowercase()
                buildJsonObject {
                    put("language", name)
                    put("proficiency", levels.firstOrNull { (_, words) -> words.any { Regex("\\b$it\\b").containsMatchIn(level) } }?.first ?: "INTERMEDIATE")
                }
            }))
            put("links", JsonArray(plain.getValue("links").mapNotNull { line ->
                val url = Regex("(https?://|www\\.)\\S+").find(line)?.value ?: return@mapNotNull null
                val label = line.substringBefore(url).trim().trimEnd(':', '-', '–').trim()
                buildJsonObject {
                    put("label", label.ifEmpty { runCatching { URI(if (url.startsWith("www.")) "https://$url" else url).host }.getOrNull()?.removePrefix("www.") ?: url })
                    put("url", url)
                }
            }))
        }
    }
}
