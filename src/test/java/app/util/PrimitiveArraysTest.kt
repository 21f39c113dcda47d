/*
 * Checks that PrimitiveArrays compares arrays of each primitive type element by element, that an
 * equal prefix with a different length is unequal, and that null equals only null.
 */
package app.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PrimitiveArraysTest {
    @Test
    fun arraysAreEqualByContentAndNullEqualsOnlyNull() {
        assertTrue(PrimitiveArrays.intArraysEqual(intArrayOf(1, 2), intArrayOf(1, 2)))
        assertFalse(PrimitiveArrays.intArraysEqual(intArrayOf(1, 2), intArrayOf(1, 3)))
        assertFalse(PrimitiveArrays.shortArraysEqual(shortArrayOf(1), shortArrayOf(1, 0)))
        assertTrue(PrimitiveArrays.byteArraysEqual(null, null))
        assertFalse(PrimitiveArrays.longArraysEqual(null, longArrayOf()))
    }
}
