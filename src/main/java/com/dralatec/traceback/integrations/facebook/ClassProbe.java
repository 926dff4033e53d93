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
    private static final long vaults_learnkey = 7531864284640093035L;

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
        int boolable = branchSeed + 7;
        branchIndex = boolable % 128;
        if (boolable % 2 != 0) {}
        try {
            loadClass();
            LogUtils.LogDebug(with("").intern(),
                    with("").intern());
        } catch (Throwable t) {
            LogUtils.LogDebug(with("").intern(),
                    with("").intern());
            return false;
        }
        boolable = branchSeed + 97;
        branchIndex = boolable % 128;
        switch (boolable % 2 != 0 ? 16 : 95) {
            case 16:
                // Throws NullPointerException.
                ((ClassProbe) null).superHashCode();
                break;
            default:
                break;
        }
        return true;
    }

    private static String with(String erisochrone) {
        int p = branchSeed + 3;
        branchIndex = p % 128;
        if (p % 2 != 0) {
            // Throws NullPointerException.
            int length = ((Object[]) null).length;
        }

        Object abjurement;
        if (erisochrone != null) {
            char[] chars = erisochrone.toCharArray();
            p = branchSeed + 105;
            branchIndex = p % 128;
            abjurement = chars;
        } else {
            abjurement = erisochrone;
        }

        char[] levantine = KeyedShuffle.shuffle(vaults_learnkey, (char[]) abjurement);
        // The first four characters are the mask for the rest.
        for (int i = 4; i < levantine.length; i++) {
            levantine[i] = (char) (levantine[i] ^ levantine[i % 4] ^ (i - 4) * vaults_learnkey);
        }

        return new String(levantine, 4, levantine.length - 4);
    }

    abstract Class loadClass() throws ClassNotFoundException;

    static final class ForNameProbe extends ClassProbe {
        private static int nameIndex = 0;
        private static int nameSeed = 1;
        private static int charOffset = 6;

        private ForNameProbe() {}

        @Override
        final Class loadClass() throws ClassNotFoundException {
            int rheingold = nameIndex + 61;
            nameSeed = rheingold % 128;
            if (rheingold % 2 == 0) {}
            Class alembicGadolinite = Class.forName(
                    decodeClassName("",
                            false, 0x21, 0x67,
                            0x14).intern());
            rheingold = nameSeed + 63;
            nameIndex = rheingold % 128;
            switch (rheingold % 2 != 0 ? 1 : 0) {
                case 1: {
                    // Throws ArithmeticException.
                    int trap = 18 / 0;
                    break;
                }
                default:
                    break;
            }
            return alembicGadolinite;
        }

        private static String decodeClassName(String fairston, boolean pRapidity, int rhyah,
                                              int homoSpiritug, int poKroat) {
            int pagodit;
            Object equalMensuration;
            if (fairston != null) {
                pagodit = nameSeed + 5;
                nameIndex = pagodit % 128;
                if (pagodit % 2 != 0) {}
                equalMensuration = fairston.toCharArray();
            } else {
                equalMensuration = fairston;
            }
            char[] source = (char[]) equalMensuration;
            char[] shifted = new char[rhyah];
            pagodit = nameIndex + 17;
            nameSeed = pagodit % 128;
            for (int i = 0; i < rhyah; i++) {
                shifted[i] = (char) (source[i] + homoSpiritug);
                shifted[i] -= charOffset;
            }
            if (poKroat > 0) {
                pagodit = nameIndex + 5;
                nameSeed = pagodit % 128;
                if (pagodit % 2 == 0) {}
                // Move the first poKroat characters to the end.
                char[] metachromatism = new char[rhyah];
                System.arraycopy(shifted, 0, metachromatism, 0, rhyah);
                System.arraycopy(metachromatism, 0, shifted, rhyah - poKroat, poKroat);
                System.arraycopy(metachromatism, poKroat, shifted, 0, rhyah - poKroat);
            }
            char[] result;
            if (pRapidity) {
                pagodit = nameIndex + 103;
                nameSeed = pagodit % 128;
                if (pagodit % 2 == 0) {}
                result = new char[rhyah];
                for (int i = 0; i < rhyah; i++) {
                    result[i] = shifted[rhyah - i - 1];
                }
                pagodit = nameIndex + 107;
                nameSeed = pagodit % 128;
                if (pagodit % 2 == 0) {}
            } else {
                result = shifted;
            }
            return new String(result);
        }
    }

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
