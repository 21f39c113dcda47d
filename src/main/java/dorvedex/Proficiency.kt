/*
 * Because the constants go from lowest to highest, ordinal and compareTo rank the levels.
 * Serialized values use the constant names.
 */
package dorvedex

import kotlinx.serialization.Serializable

/**
 * How well a language is spoken, from the lowest level up; the label is what the app shows.
 */
@Serializable
enum class Proficiency(val label: String) {
    BEGINNER("Beginner"),
    INTERMEDIATE("Intermediate"),
    ADVANCED("Advanced"),
    FLUENT("Fluent"),
    NATIVE("Native"),
}
