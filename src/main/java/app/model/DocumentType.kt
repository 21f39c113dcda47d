/*
 * Names the two legal pages the app can display.
 */
package app.model

/**
 * The legal pages the app shows. AppScreen.TextDocument carries the constant name.
 */
enum class DocumentType {
    TERMS_AND_CONDITIONS,
    PRIVACY_POLICY
}
