/*
 * Lists sixteen languages with display labels. As a serializable enum, each value is written by
 * its constant name, not by its label, so renaming a constant changes the stored form.
 */
package dorvedex

import kotlinx.serialization.Serializable

/**
 * The languages a profile can list; the label is what the app shows.
 */
@Serializable
enum class Language(val label: String) {
    ENGLISH("English"),
    SPANISH("Spanish"),
    FRENCH("French"),
    GERMAN("German"),
    ITALIAN("Italian"),
    PORTUGUESE("Portuguese"),
    DUTCH("Dutch"),
    POLISH("Polish"),
    RUSSIAN("Russian"),
    UKRAINIAN("Ukrainian"),
    CHINESE("Chinese"),
    JAPANESE("Japanese"),
    KOREAN("Korean"),
    ARABIC("Arabic"),
    HINDI("Hindi"),
    TURKISH("Turkish"),
}
