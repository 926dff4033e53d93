package com.dralatec.traceback.device;

/**
 * Stand-in for the key schedule of the hidden strings: their key material is not supplied,
 * so it decodes nothing and throws.
 */
final class KeyScrambler {

    static void scramble(char[] seed, char[] map, int index) {
        throw new UnsupportedOperationException("the hidden strings' key material is not supplied");
    }
}
