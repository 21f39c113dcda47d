/*
 * Request data with a required title; the headline defaults to null, and the four lists default to
 * empty when omitted.
 */
package dorvedex

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is fixed here, so it differs from this Kotlin package.
 */
@Serializable
@SerialName("com.nortarel.proposaic.model.data.dorvedex.DorveDexRequest")
data class DorveDexRequest(
	val title: String,
	val headline: String? = null,
	val experience: List<ProfessionalExperience> = emptyList(),
	val education: List<ProfessionalEducation> = emptyList(),
	val languages: List<SpokenLanguage> = emptyList(),
	val links: List<Link> = emptyList()
)
