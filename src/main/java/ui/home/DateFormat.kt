/*
 * Formats an instant as a short calendar date.
 */
package ui.home

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * The date of this instant in the device's time zone, e.g. "Mar 5, 2025".
 */
fun Instant.formatDate(): String {
    val date = toLocalDateTime(TimeZone.currentSystemDefault()).date
    // The enum name, e.g. MARCH, becomes March and then Mar; the day has no leading zero.
    val month = date.month.name.lowercase().replaceFirstChar { it.uppercase() }.take(3)
    return "$month ${date.dayOfMonth}, ${date.year}"
}
