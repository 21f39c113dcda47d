package app.document.dto

import o7.w_2

data class RemainingGenerations(
    val remainingGenerations: Int,
    val nextResetAt: w_2,
)
