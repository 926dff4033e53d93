package com.dralatec.traceback.integrations.facebook;

/**
 * Reverses a TEA-style block cipher on a block of two characters.
 */
public final class BlockDecipher {
    private static final long DELTA = 40503;

    /**
     * Deciphers the first two characters of {@code v} in place.
     *
     * @param v  the block; its first two characters are replaced
     * @param k0 the first key character
     * @param k1 the second key character
     * @param k2 the third key character
     * @param k3 the fourth key character
     */
    public static void decipher(final char[] v, final char k0, final char k1,
                                final char k2, final char k3) {
        char v0 = v[0], v1 = v[1];
        char sum = '\ue370';
        for (int i = 0; i < ROUNDS; i++) {
            v1 -= (v0 + sum) ^ ((v0 << 4) + k2)
                    ^ ((v0 >>> RIGHT_SHIFT) + k3);
            v0 -= (v1 + sum) ^ ((v1 << 4) + k0)
                    ^ ((v1 >>> RIGHT_SHIFT) + k1);
            sum -= DELTA;

        }
        v[0] = v0;
        v[1] = v1;
    }

    private static final int ROUNDS = 16;
    private static final int RIGHT_SHIFT = 5;
}
