/*
 * Pairs a language with a proficiency level, plus a local id that is generated when none is
 * passed.
 */
package dorvedex

import ids.IdGenerator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Decoding always regenerates localId, because it is transient.
 */
@Serializable
@SerialName("com.nortarel.proposaic.model.data.dorvedex.SpokenLanguage")
data class SpokenLanguage(
	// Local-only identifier; not part of the serialized form
	@Transient val localId: String = IdGenerator.generate().toString(),
	val language: Language,
	val proficiency: Proficiency
)
