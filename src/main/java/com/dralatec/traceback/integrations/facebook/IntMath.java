package com.dralatec.traceback.integrations.facebook;

/**
 * Integer helpers for addressing cells of a character grid.
 */
public final class IntMath {
    /**
     * Calculate the remainder
     *
     * @return a % b
     */
    public static int remainder(int a, int b) {
        return a % b;
    }

    /**
     * Calculate the quotient
     *
     * @return a / b
     */
    public static int quotient(int a, int b) {
        return a / b;
    }

    /**
     * Step an index back by one, wrapping around at base
     *
     * @return (index + base - 1) % base
     */
    public static int wrapIndex(int index, int base) {
        return (index + base - 1) % base;
    }

    /**
     * Make new index from a row and a column
     *
     * @return division * base + remainder
     */
    public static int scaleAdd(int division, int remainder, int base) {
        return division * base + remainder;
    }
}
