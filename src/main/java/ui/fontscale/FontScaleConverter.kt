package ui.fontscale

import kotlin.math.abs
import kotlin.math.sign

/**
 * Used to store a conversion from Dps to Sps. Backed by arrays of fontSizes, and the conversions
 * back to Dp (because we can use linear interpolation for those).
 */
@Suppress("ArrayInDataClass")
class FontScaleConverter(
    private val fromSpValues: FloatArray,
    private val toDpValues: FloatArray
) : FontScaleProvider {

    /**
     * Both arrays must pair up index by index, and neither may be empty because interpolation
     * reads the first and last samples. binarySearch also needs each lookup array sorted
     * ascending, which is not checked here.
     */
    init {
        require(fromSpValues.size == toDpValues.size && fromSpValues.isNotEmpty()) {
            "Array lengths must match and be nonzero"
        }
    }

    override fun convertDpToSp(dp: Float): Float {
        return interpolate(dp, toDpValues, fromSpValues)
    }

    override fun convertSpToDp(sp: Float): Float {
        return interpolate(sp, fromSpValues, toDpValues)
    }

    companion object {
        private fun interpolate(
            key: Float,
            xs: FloatArray,
            ys: FloatArray,
        ): Float {
            // The curve is only sampled for magnitudes, so negative values mirror positive ones.
            // For example, -10 is looked up as 10 and the result is negated.
            val absKey = abs(key)
            val sign = sign(key)
            var ix = xs.binarySearch(absKey)
            return sign * if (ix >= 0) {
                // Direct hit, our key matches one of our samples.
                ys[ix]
            } else {
                // A miss makes binarySearch return -(insertion point) - 1. Adding one and negating
                // recovers the insertion point, so -3 gives 2. rightIx is then the sample just
                // below the key.
                ix++
                val insertionPoint = -ix
                when (val rightIx = insertionPoint - 1) {
                    // Past the last sample the line extends through the origin. This path returns
                    // key * slope directly, because key still carries its own sign.
                    xs.size - 1 -> {
                        // Off the right side of the curve, use the last section
                        val x1 = xs[xs.size - 1]
                        val y1 = ys[xs.size - 1]
                        if (x1 == 0.0f) {
                            // We should never get here (y = mx), but if for some reason we encounter
                            // a curve with 0,0 as the last interpolatable point, just hold flat since
                            // our slope should be zero.
                            return 0f
                        }
                        // For example, a last sample of 100 -> 200 gives slope 2, so a key of 150
                        // maps to 300.
                        val slope = y1 / x1
                        // f(dp) = dp * slope  -- Y = MX, line passing through the origin
                        return key * slope
                    }
                    -1 -> {
                        // Off the left side of the curve, use the first section
                        val x1 = 0f
                        // Below the first sample, the first segment starts from the origin so that
                        // zero maps to zero.
                        val y1 = 0f
                        val x2 = xs[0]
                        val y2 = ys[0]

                        // Maps absKey from [x1, x2] onto [y1, y2]
                        FontScaleMath.mapRange(
                            y1,
                            y2,
                            x1,
                            x2,
                            absKey,
                        )
                    }
                    else -> {
                        val x1 = xs[rightIx]
                        val x2 = xs[insertionPoint]
                        val y1 = ys[rightIx]
                        val y2 = ys[insertionPoint]
                        // Maps absKey from [x1, x2] onto [y1, y2]
                        FontScaleMath.mapRange(
                            y1,
                            y2,
                            x1,
                            x2,
                            absKey,
                        )
                    }
                }
            }
        }
    }

    /**
     * Arrays compare by reference, so equality and hashing go by array content.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is FontScaleConverter) return false

        return fromSpValues.contentEquals(other.fromSpValues) &&
            toDpValues.contentEquals(other.toDpValues)
    }

    override fun hashCode(): Int {
        return 31 * fromSpValues.contentHashCode() + toDpValues.contentHashCode()
    }

    override fun toString(): String {
        return "FontScaleConverter{" +
            "fromSpValues=" + fromSpValues.contentToString() +
            ", toDpValues=" + toDpValues.contentToString() +
            "}"
    }
}
