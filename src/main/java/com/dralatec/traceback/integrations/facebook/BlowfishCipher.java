package com.dralatec.traceback.integrations.facebook;

/**
 * Blowfish: a Feistel block cipher over a 64-bit block, using round subkeys and four S-boxes
 */
public final class BlowfishCipher {

    /**
     * Encrypts or decrypts one block in place and returns it as two words.
     *
     * @param data The block as four 16-bit chars; overwritten with the result. Must not be null.
     * @param subkeys The round subkeys; reversed during decryption and restored afterwards.
     * @param encrypt If true, block will be encrypted; otherwise, it will be decrypted.
     **/
    public static int[] crypt(char[] data, int[] subkeys, boolean encrypt) {
        int x = data[0] << 16 | data[1] & 0x0FFFFFFFF;
        int y = data[2] << 16 | data[3] & 0x0FFFFFFFF;

        if (encrypt) {
            for (int i = 0; i < 16; i += 2) {
                x ^= subkeys[i];
                y ^= roundFunction(x);
                y ^= subkeys[i + 1];
                x ^= roundFunction(y);
            }
        } else {
            reverseWords(subkeys);
            for (int i = 0; i < 16; i += 2) {
                x ^= subkeys[i];
                y ^= roundFunction(x);
                y ^= subkeys[i + 1];
                x ^= roundFunction(y);
            }
        }

        x ^= subkeys[16];
        y ^= subkeys[17];

        int[] tmp = {y, x};
        x = tmp[0];
        y = tmp[1];

        data[0] = (char) (x >>> 16);
        data[1] = (char) x;
        data[2] = (char) (y >>> 16);
        data[3] = (char) y;

        if (!encrypt) {
            reverseWords(subkeys);
        }

        return tmp;
    }

    private static void reverseWords(int[] in) {
        for (int i = 0; i < in.length / 2; ++i) {
            int t = in[i];
            in[i] = in[in.length - (i+1)];
            in[in.length - (i+1)] = t;
        }
    }

    private static int roundFunction(int in) {
        CipherTables tables = CipherTables.INSTANCE;

        int[] sBoxes0 = tables.sBoxes[0];
        int[] sBoxes1 = tables.sBoxes[1];
        int[] sBoxes2 = tables.sBoxes[2];
        int[] sBoxes3 = tables.sBoxes[3];

        int a = in >>> 24;
        int b = in >>> 16 & 255;
        int c = in >>> 8 & 255;
        int d = in & 255;

        int ret = sBoxes0[a] + sBoxes1[b] ^ sBoxes2[c];

        return ret + sBoxes3[d];
    }

}
