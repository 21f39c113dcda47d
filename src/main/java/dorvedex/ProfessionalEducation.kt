/*
 * Holds one education entry as serializable data in which every field has a default, so an empty
 * entry can be built, and whose local ID is regenerated on each construction or decode.
 */
package dorvedex

import dates.YearMonth
import ids.IdGenerator
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class ProfessionalEducation(
    @Transient
    val localId: String = IdGenerator.generate().toString(), // Generated locally; not serialized
    val institutionName: String = "",
    val degree: String = "",
    val startDate: YearMonth? = null,
    val endDate: YearMonth? = null,
    val description: String = "", // Optional details
)
