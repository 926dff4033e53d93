/*
 * Reports whether a class can be loaded. DirectProbe references NativeAdListener directly, and
 * ForNameProbe builds a class name in decodeClassName and passes it to Class.forName. create picks
 * the probe. isAvailable calls that probe's loadClass, logs the outcome through LogUtils with
 * decoded strings, and turns any Throwable into false. The static branch counters are shared by
 * every probe and change on every call, and each step stores a value below 128.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.LogUtils;

/**
 * Checks whether a class can be loaded, either through a direct reference
 * or by looking it up by its encoded name.
 */
abstract class ClassProbe {
    // Branch state, advanced on every call; some states lead into deliberate faults.
    private static int branchIndex = 0;
    private static int branchSeed = 1;
    /**
     * DECODE_KEY feeds both KeyedShuffle.shuffle and the per-character mask in decodeString, so
     * changing it changes every decoded log string.
     */
    private static final long DECODE_KEY = 7531864284640093035L;

    /**
     * A true interfaceOnly gives DirectProbe and false gives ForNameProbe. From a fresh class,
     * branchIndex is 0, so k is 57 and branchSeed becomes 57, and the odd value skips the guarded
     * block.
     */
    static ClassProbe create(boolean interfaceOnly) {
        int k = branchIndex + 57;
        branchSeed = k % 128;
        if (k % 2 == 0) {
            // Throws NullPointerException.
            int length = ((Object[]) null).length;
        }
        if (interfaceOnly) {
            return new DirectProbe();
        }
        final ClassProbe probe = new ForNameProbe();
        k = branchSeed + 93;
        branchIndex = k % 128;
        if (k % 2 != 0) {}

        return probe;
    }

    final boolean isAvailable() {
        int k = branchSeed + 7;
        branchIndex = k % 128;
        if (k % 2 != 0) {}
        // Catching Throwable matters for DirectProbe. When the class literal cannot be resolved,
        // the JVM raises NoClassDefFoundError, which is an Error, and a catch of
        // ClassNotFoundException alone would let it escape.
        try {
            loadClass();
            LogUtils.LogDebug(decodeString("").intern(),
                    decodeString("").intern());
        } catch (Throwable t) {
            LogUtils.LogDebug(decodeString("").intern(),
                    decodeString("").intern());
            return false;
        }
        k = branchSeed + 97;
        branchIndex = k % 128;
        switch (k % 2 != 0 ? 16 : 95) {
            case 16:
                // Throws NullPointerException.
                ((ClassProbe) null).superHashCode();
                break;
            default:
                break;
        }
        return true;
    }

    private static String decodeString(String input) {
        int p = branchSeed + 3;
        branchIndex = p % 128;
        if (p % 2 != 0) {
            // Throws NullPointerException.
            int length = ((Object[]) null).length;
        }

        Object source;
        if (input != null) {
            char[] chars = input.toCharArray();
            p = branchSeed + 105;
            branchIndex = p % 128;
            source = chars;
        } else {
            source = input;
        }

        char[] decoded = KeyedShuffle.shuffle(DECODE_KEY, (char[]) source);
        // The first four characters are the mask for the rest.
        for (int i = 4; i < decoded.length; i++) {
            // For example, at i = 6 the character is XORed with mask character 2 and with 2 *
            // DECODE_KEY, cut to its low 16 bits by the char cast. The String skips the four mask
            // characters, so n decoded characters yield n - 4.
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * DECODE_KEY);
        }

        return new String(decoded, 4, decoded.length - 4);
    }

    abstract Class loadClass() throws ClassNotFoundException;

    static final class ForNameProbe extends ClassProbe {
        /**
         * ForNameProbe keeps its own counters, separate from ClassProbe's, and both loadClass and
         * decodeClassName advance them.
         */
        private static int nameIndex = 0;
        private static int nameSeed = 1;
        private static int charOffset = 6;

        private ForNameProbe() {}

        @Override
        final Class loadClass() throws ClassNotFoundException {
            int k = nameIndex + 61;
            nameSeed = k % 128;
            if (k % 2 == 0) {}
            Class loaded = Class.forName(
                    decodeClassName("",
                            false, 0x21, 0x67,
                            0x14).intern());
            k = nameSeed + 63;
            nameIndex = k % 128;
            switch (k % 2 != 0 ? 1 : 0) {
                case 1: {
                    // Throws ArithmeticException.
                    int trap = 18 / 0;
                    break;
                }
                default:
                    break;
            }
            return loaded;
        }

        /**
         * Only the first length characters of input are read, so input must hold at least that
         * many and rotation must not exceed length. Each character gets shift added and charOffset
         * (6) subtracted, so a shift of 0x67 (103) gives a net change of +97.
         */
        private static String decodeClassName(String input, boolean reverse, int length,
                                              int shift, int rotation) {
            int p;
            Object encoded;
            if (input != null) {
                p = nameSeed + 5;
                nameIndex = p % 128;
                if (p % 2 != 0) {}
                encoded = input.toCharArray();
            } else {
                encoded = input;
            }
            char[] source = (char[]) encoded;
            char[] shifted = new char[length];
            p = nameIndex + 17;
            nameSeed = p % 128;
            for (int i = 0; i < length; i++) {
                shifted[i] = (char) (source[i] + shift);
                shifted[i] -= charOffset;
            }
            if (rotation > 0) {
                p = nameIndex + 5;
                nameSeed = p % 128;
                if (p % 2 == 0) {}
                // Move the first rotation characters to the end.
                char[] copy = new char[length];
                // With length 5 and rotation 2, abcde becomes cdeab. The copy is needed because
                // both arraycopy calls write into shifted while reading the original order.
                System.arraycopy(shifted, 0, copy, 0, length);
                System.arraycopy(copy, 0, shifted, length - rotation, rotation);
                System.arraycopy(copy, rotation, shifted, 0, length - rotation);
            }
            char[] result;
            // With reverse set, shifted is read back to front into a fresh array. Otherwise
            // shifted itself becomes the String's source.
            if (reverse) {
                p = nameIndex + 103;
                nameSeed = p % 128;
                if (p % 2 == 0) {}
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = shifted[length - i - 1];
                }
                p = nameIndex + 107;
                nameSeed = p % 128;
                if (p % 2 == 0) {}
            } else {
                result = shifted;
            }
            return new String(result);
        }
    }

    /**
     * This probe resolves NativeAdListener through a compile-time reference, so no name decoding
     * takes place.
     */
    static final class DirectProbe extends ClassProbe {
        private DirectProbe() {}

        @Override
        final Class loadClass() {
            return NativeAdListener.class;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
