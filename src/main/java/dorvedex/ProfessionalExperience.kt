/*
 * Holds one serializable work entry with company, position, optional start and end months and a
 * current flag. Every field has a default, so an empty object decodes.
 */
package dorvedex

import dates.YearMonth
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Because localId is transient, each decode draws a new random id, so the same entry gets a
 * different localId after a round trip.
 */
@OptIn(ExperimentalUuidApi::class)
@Serializable
data class ProfessionalExperience(
    // Generated locally on every construction and never serialized.
    @Transient
    val localId: String = Uuid.random().toString(),
    val company: String = "",
    val position: String = "",
    val startDate: YearMonth? = null,
    val endDate: YearMonth? = null,
    val isCurrent: Boolean = false,
    val description: String = "",
)
