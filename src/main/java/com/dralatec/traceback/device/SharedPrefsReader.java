/*
 * Reads one string from an app's shared preferences at most once per process, and only when a
 * runtime class lookup succeeds. readStoredString keeps two static fields between calls:
 * classCheck holds the lookup outcome so Class.forName runs once, and cachedValue holds the value
 * it read. Every name, key and marker it uses comes from decodeString. decodeString splits each
 * character code into a row and a column of a grid of width gridSize, and maps character pairs
 * through keyTable with the IntMath helpers.
 */
package com.dralatec.traceback.device;

import android.content.Context;

import com.dralatec.traceback.integrations.facebook.IntMath;

public final class SharedPrefsReader {
    private static int stepCounter = 0;
    private static int stepParity = 1;
    private static char keyTable[] = new char[]{};
    /**
     * Grid width: each encoded char is split into a row (quotient) and a column (remainder) by
     * this value.
     */
    private static char gridSize = 4;
    /**
     * Stays null while no value has been read, including when the key is absent, so later calls
     * try the read again.
     */
    private static String cachedValue = null;
    /**
     * Once set, the class lookup is skipped on later calls, whatever its result was.
     */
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
                        // Class.forName throws when the class cannot be loaded, and any Throwable
                        // is caught, so a failed lookup only selects the other marker.
                        Class.forName(decodeString(25, (byte) 22, "").intern());
                        classCheck = decodeString(4, (byte) 98, "").intern();
                    } catch (Throwable throwable) {
                        classCheck = decodeString(5, (byte) 125, "").intern();
                    }
                    break;
                }
            }
            // Only the marker stored after a successful lookup leads to the read; the other marker
            // leaves cachedValue null.
            switch (classCheck.equals(decodeString(4, (byte) 98, "").intern()) ? 0 : 1) {
                case 0: {
                    // A null default means a missing key leaves cachedValue null rather than
                    // caching an empty result.
                    cachedValue = context.getSharedPreferences(decodeString(8, (byte) 121, "").intern(), Context.MODE_PRIVATE).getString(decodeString(4, (byte) 95, "").intern(), null);
                    break;
                }
            }
        }
        return cachedValue;
    }

    /**
     * length is the number of chars to produce; keyOffset is subtracted from chars that bypass the
     * key table.
     */
    private static String decodeString(int length, byte keyOffset, String literal) {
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
        char width = gridSize;
        char dec[] = new char[length];
        // an odd last char is only shifted back by keyOffset
        if (length % 2 != 0) {
            // With length 5, index 4 is shifted here and the loop then handles pairs 0-1 and 2-3.
            length--;
            dec[length] = (char) (enc[length] - keyOffset);
        }
        switch (length > 1 ? 45 : 2) {
            case 2:
                break;
            default:
                // the rest is decoded pair by pair through the key table
                for (int i = 0; i < length; i += 2) {
                    char lhs = enc[i];
                    char rhs = enc[i + 1];
                    // Two equal chars give no distinct grid cells, so they are shifted by
                    // keyOffset instead.
                    if (lhs == rhs) {
                        dec[i] = (char) (lhs - keyOffset);
                        dec[i + 1] = (char) (rhs - keyOffset);
                    } else {
                        int firstRow = IntMath.quotient(lhs, width);
                        int firstColumn = IntMath.remainder(lhs, width);
                        int secondRow = IntMath.quotient(rhs, width);
                        int secondColumn = IntMath.remainder(rhs, width);

                        // Same column: both rows pass through wrapIndex and the column is kept.
                        if (firstColumn == secondColumn) {
                            int shiftedFirstRow = IntMath.wrapIndex(firstRow, width);
                            int shiftedSecondRow = IntMath.wrapIndex(secondRow, width);
                            int firstIndex = IntMath.scaleAdd(shiftedFirstRow, firstColumn, width);
                            int secondIndex = IntMath.scaleAdd(shiftedSecondRow, secondColumn, width);
                            dec[i] = key[firstIndex];
                            dec[i + 1] = key[secondIndex];
                        } else if (firstRow == secondRow) {
                            stepParity = (stepCounter + 103) % 128;
                            int shiftedFirstColumn = IntMath.wrapIndex(firstColumn, width);
                            int shiftedSecondColumn = IntMath.wrapIndex(secondColumn, width);
                            int firstIndex = IntMath.scaleAdd(firstRow, shiftedFirstColumn, width);
                            int secondIndex = IntMath.scaleAdd(secondRow, shiftedSecondColumn, width);

                            dec[i] = key[firstIndex];
                            dec[i + 1] = key[secondIndex];
                            stepParity = (stepCounter + 85) % 128;
                        } else {
                            // Different row and column: each char keeps its row and takes the
                            // other char's column.
                            int firstIndex = IntMath.scaleAdd(firstRow, secondColumn, width);
                            int secondIndex = IntMath.scaleAdd(secondRow, firstColumn, width);
                            dec[i] = key[firstIndex];
                            dec[i + 1] = key[secondIndex];
                            stepCounter = (stepParity + 9) % 128;
                        }
                    }
                }
        }
        return new String(dec);
    }
}
