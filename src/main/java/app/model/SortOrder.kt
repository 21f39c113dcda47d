/*
 * Lists the three orders for the documents list.
 */
package app.model

/**
 * The order of the documents list, kept in LocalStorage.
 */
enum class SortOrder {
    DATE_DESCENDING,
    DATE_ASCENDING,
    ALPHABETICAL;

    /**
     * Gives each order the text shown to the user.
     */
    fun label(): String = when (this) {
        DATE_DESCENDING -> "Newest first"
        DATE_ASCENDING -> "Oldest first"
        ALPHABETICAL -> "Alphabetical"
    }
}
