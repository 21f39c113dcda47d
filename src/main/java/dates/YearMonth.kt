package dates

import kotlinx.serialization.Serializable

/**
 * A month of a year (month 1 to 12), the precision of the dates in a profile.
 */
@Serializable
data class YearMonth(
    val year: Int,
    val month: Int,
)
