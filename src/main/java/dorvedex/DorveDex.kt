/*
 * Holds one serializable profile: a title, an optional headline and four entry lists, all owned by
 * a userId.
 */
package dorvedex

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id is read and written under the key "_id". An absent list decodes as empty, and an absent
 * headline decodes as null.
 */
@Serializable
data class DorveDex(
    @SerialName("_id")
    val id: String,
    val userId: String,
    val title: String,
    val headline: String? = null,
    val experience: List<ProfessionalExperience> = emptyList(),
    val education: List<ProfessionalEducation> = emptyList(),
    val languages: List<SpokenLanguage> = emptyList(),
    val links: List<Link> = emptyList(),
)
