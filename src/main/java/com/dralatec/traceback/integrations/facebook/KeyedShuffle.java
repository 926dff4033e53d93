package com.dralatec.traceback.integrations.facebook;

/**
 * Stand-in for the keyed shuffle of the hidden strings: their key material is not supplied,
 * so it decodes nothing and throws.
 */
public final class KeyedShuffle {

    public static char[] shuffle(long key, char[] chars) {
        throw new UnsupportedOperationException("the hidden strings' key material is not supplied");
    }
}
