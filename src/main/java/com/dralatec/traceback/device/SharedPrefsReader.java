package com.dralatec.traceback.device;

import android.content.Context;

import com.dralatec.traceback.integrations.facebook.IntMath;

public final class SharedPrefsReader {
    private static int stepCounter = 0;
    private static int stepParity = 1;
    private static char keyTable[] = new char[]{};
    private static char gridSize = 4;
    private static String cachedValue = null;
    private static String classCheck = null;

    static {
        stepCounter = (stepParity + 119) % 128;
    }

    /**
     * Reads a string from the shared preferences once, and only when the class looked up is present.
     */
    public static String readStoredString(Context context) {
        if (cachedValue == null) {
            stepCounter = (stepParity + 97) % 128;
            switch (classCheck == null ? 0 : 1) {
                case 0: {
                    stepCounter = (stepParity + 13) % 128;
                    try {
                        Class.forName(decodeString(25, (byte) 22, "").intern());
                        classCheck = decodeString(4, (byte) 98, "").intern();
                    } catch (Throwable throwable) {
                        classCheck = decodeString(5, (byte) 125, "").intern();
                    }
                    break;
                }
            }
            switch (classCheck.equals(decodeString(4, (byte) 98, "").intern()) ? 0 : 1) {
                case 0: {
                    cachedValue = context.getSharedPreferences(decodeString(8, (byte) 121, "").intern(), Context.MODE_PRIVATE).getString(decodeString(4, (byte) 95, "").intern(), null);
                    break;
                }
            }
        }
        return cachedValue;
    }

    private static String decodeString(int cn, byte keyOffset, String literal) {
        char enc[];
        if (literal != null) {
            stepCounter = (stepParity + 55) % 128;
            if (stepCounter % 2 != 0) {
                enc = literal.toCharArray();
                ((SharedPrefsReader) null).hashCode();
            } else {
                enc = literal.toCharArray();
            }
            stepParity = (stepCounter + 85) % 128;
        } else {
            enc = null;
        }
        char key[] = keyTable;
        char ind = gridSize;
        char dec[] = new char[cn];
        // an odd last char is only shifted back by keyOffset
        if (cn % 2 != 0) {
            cn--;
            dec[cn] = (char) (enc[cn] - keyOffset);
        }
        switch (cn > 1 ? 45 : 2) {
            case 2:
                break;
            default:
                // the rest is decoded pair by pair through the key table
                for (int i = 0; i < cn; i += 2) {
                    char lhs = enc[i];
                    char rhs = enc[i + 1];
                    if (lhs == rhs) {
                        dec[i] = (char) (lhs - keyOffset);
                        dec[i + 1] = (char) (rhs - keyOffset);
                    } else {
                        int xa = IntMath.quotient(lhs, ind);
                        int xb = IntMath.remainder(lhs, ind);
                        int xc = IntMath.quotient(rhs, ind);
                        int xd = IntMath.remainder(rhs, ind);

                        if (xb == xd) {
                            int g2 = IntMath.wrapIndex(xa, ind);
                            int g3 = IntMath.wrapIndex(xc, ind);
                            int g4 = IntMath.scaleAdd(g2, xb, ind);
                            int g5 = IntMath.scaleAdd(g3, xd, ind);
                            dec[i] = key[g4];
                            dec[i + 1] = key[g5];
                        } else if (xa == xc) {
                            stepParity = (stepCounter + 103) % 128;
                            int gc = IntMath.wrapIndex(xb, ind);
                            int gd = IntMath.wrapIndex(xd, ind);
                            int g2 = IntMath.scaleAdd(xa, gc, ind);
                            int g3 = IntMath.scaleAdd(xc, gd, ind);

                            dec[i] = key[g2];
                            dec[i + 1] = key[g3];
                            stepParity = (stepCounter + 85) % 128;
                        } else {
                            int g2 = IntMath.scaleAdd(xa, xd, ind);
                            int g3 = IntMath.scaleAdd(xc, xb, ind);
                            dec[i] = key[g2];
                            dec[i + 1] = key[g3];
                            stepCounter = (stepParity + 9) % 128;
                        }
                    }
                }
        }
        return new String(dec);
    }
}
