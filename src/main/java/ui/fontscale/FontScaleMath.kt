/*
 * Holds a clamped linear range mapping.
 */
package ui.fontscale

internal object FontScaleMath {
    /**
     * Maps [value] from [valueMin, valueMax] onto [rangeMin, rangeMax]; values outside the first
     * range are held at its ends.
     */
    fun mapRange(rangeMin: Float, rangeMax: Float, valueMin: Float, valueMax: Float, value: Float): Float {
        // Equal value bounds give fraction 0, so rangeMin is returned.
        val fraction = if (valueMin != valueMax) (value - valueMin) / (valueMax - valueMin) else 0f
        // Example: mapRange(10, 20, 0, 100, 150) clamps 1.5 to 1 and gives 20.
        return rangeMin + (rangeMax - rangeMin) * fraction.coerceIn(0f, 1f)
    }
}
