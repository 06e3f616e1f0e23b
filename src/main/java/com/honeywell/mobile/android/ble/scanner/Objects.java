/*
 * Null-tolerant equality, hashing and string helpers for the scanner package, where deepEquals
 * compares arrays by content.
 */
package com.honeywell.mobile.android.ble.scanner;

import java.util.Arrays;

class Objects {

    /**
     * Two nulls are equal and one null is not; arrays of the same element type compare element by
     * element (Object arrays recursively), so byte[]{1,2} equals another byte[]{1,2}, while mixed
     * types such as int[] against long[] fall through to equals, which for arrays is identity and
     * gives false.
     */
    static boolean deepEquals(Object a, Object b) {

        if (a == null || b == null)
            return a == b;

        if (a instanceof Object[] && b instanceof Object[])
            return Arrays.deepEquals((Object[]) a, (Object[]) b);
        if (a instanceof boolean[] && b instanceof boolean[])
            return Arrays.equals((boolean[]) a, (boolean[]) b);
        if (a instanceof byte[] && b instanceof byte[])
            return Arrays.equals((byte[]) a, (byte[]) b);
        if (a instanceof char[] && b instanceof char[])
            return Arrays.equals((char[]) a, (char[]) b);
        if (a instanceof double[] && b instanceof double[])
            return Arrays.equals((double[]) a, (double[]) b);
        if (a instanceof float[] && b instanceof float[])
            return Arrays.equals((float[]) a, (float[]) b);
        if (a instanceof int[] && b instanceof int[])
            return Arrays.equals((int[]) a, (int[]) b);
        if (a instanceof long[] && b instanceof long[])
            return Arrays.equals((long[]) a, (long[]) b);
        if (a instanceof short[] && b instanceof short[])
            return Arrays.equals((short[]) a, (short[]) b);

        return a.equals(b);
    }

    static boolean equals(Object a, Object b) {

        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * The varargs array is hashed by content, so hash(1, "a") twice gives the same value; a null
     * argument contributes 0.
     */
    static int hash(Object... args) {

        return Arrays.hashCode(args);
    }

    static String toString(Object o) {

        return (o == null) ? "null" : o.toString();
    }
}
