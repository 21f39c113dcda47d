/*
 * Element-wise equality helpers for short, int, byte and long arrays, each delegating to
 * Arrays.equals. Two null arrays count as equal, and a null never equals a non-null array.
 */
package app.util;

import java.util.Arrays;

public abstract class PrimitiveArrays extends PrimitiveArraysBase {

    public static boolean shortArraysEqual(short[] a, short[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean intArraysEqual(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean byteArraysEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean longArraysEqual(long[] a, long[] b) {
        return Arrays.equals(a, b);
    }

}
