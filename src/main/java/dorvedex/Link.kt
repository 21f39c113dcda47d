/*
 * Holds a serializable labeled URL; its local ID is left out of serialized form, so each decoded
 * copy gets a fresh one.
 */
package dorvedex

import ids.IdGenerator
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Link(
    @Transient
    val localId: String = IdGenerator.generate().toString(), // Generated locally; not serialized
    val label: String,
    val url: String,
)
