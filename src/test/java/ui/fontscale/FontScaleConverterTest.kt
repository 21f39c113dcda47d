/*
 * Checks FontScaleConverter on its table points, between them and beyond both ends, in both
 * directions.
 */
package ui.fontscale

import org.junit.Assert.assertEquals
import org.junit.Test

class FontScaleConverterTest {
    private val converter = FontScaleConverter(floatArrayOf(10f, 20f, 30f), floatArrayOf(15f, 30f, 40f))

    @Test
    fun convertsOnBetweenAndBeyondTablePoints() {
        // sp -> dp, then dp -> sp gives the sp back.
        for ((sp, dp) in listOf(20f to 30f, 25f to 35f, 5f to 7.5f, -20f to -30f, 60f to 80f)) {
            // 25 sp lies halfway from 20 to 30, so it maps halfway from 30 to 40, which is 35.
            assertEquals(dp, converter.convertSpToDp(sp), 0.001f)
            assertEquals(sp, converter.convertDpToSp(dp), 0.001f)
        }
    }
}
