/*
 * Keeps no state, and each id comes straight from UUID.randomUUID.
 */
package ids

import java.util.UUID

/**
 * Makes the local ids of profile entries: a new random UUID each call.
 */
object IdGenerator {
    fun generate(): UUID = UUID.randomUUID()
}
