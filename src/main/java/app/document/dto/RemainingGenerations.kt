/*
 * Pairs the number of generations left with the instant when that number next resets.
 */
package app.document.dto

import kotlinx.datetime.Instant

data class RemainingGenerations(
    val remainingGenerations: Int,
    val nextResetAt: Instant,
)
