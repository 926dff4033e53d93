package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

/**
 * Accepts non-null string fields whose value contains the first encoded marker
 * or starts with one of two further encoded prefixes.
 */
final class StringFieldChecker implements ObjectFieldChecker {
    // Branch state, advanced on every call; it selects the paths taken in decryptString.
    private static int branchIndex = 0;
    private static int branchSeed = 1;
    // Character grid read row by row, gridWidth characters per row.
    private static char[] lookupTable = {};
    private static char gridWidth = '\u0005';
    private FacebookAdIntegration outer;
    StringFieldChecker(FacebookAdIntegration outer) {
        this.outer = outer;
    }

    @Override
    public boolean check(ObjectField objectField) {
        int y = branchSeed + 69;
        branchIndex = y % 128;
        if (y % 2 != 0) {}

        switch (objectField.getField().getType().equals(String.class) ? 0 : 1) {
            case 0:
                break;
            default:
                return false;
        }
        switch (objectField.getValue() != null ? 28 : 92) {
            case 28:
                break;
            default:
                return false;
        }
        String value = (String) objectField.getValue();
        if (value.contains(decryptString(5, "", (byte) 93).intern())) {
            return true;
        }
        int c = branchSeed + 107;
        branchIndex = c % 128;
        if (c % 2 != 0) {}

        if (value.startsWith(decryptString(13,
                "", (byte) 16).intern())) {
            return true;
        }
        int p = branchSeed + 79;
        branchIndex = p % 128;
        if (p % 2 != 0) {}

        return value.startsWith(decryptString(17,
                "", (byte) 22).intern());
    }

    private static String decryptString(int length, String input, byte shift) {
        int g = branchIndex + 75;
        branchSeed = g % 128;
        if (g % 2 == 0) {}

        Object source;
        switch (input != null ? 1 : 0) {
            case 1:
                source = input.toCharArray();
                break;
            default:
                source = input;
                break;
        }
        char[] chars = (char[]) source;
        char[] table = lookupTable;
        char width = gridWidth;
        char[] result = new char[length];

        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - shift);

            g = branchSeed + 59;
            branchIndex = g % 128;
            if (g % 2 != 0) {}
        }
        if (length > 1) {
            g = branchIndex + 59;
            branchSeed = g % 128;
            if (g % 2 == 0) {}

            for (int i = 0; i < length; i += 2) {
                g = branchSeed + 61;
                branchIndex = g % 128;
                int first, second;

                // Equal pairs are only shifted; other pairs are looked up in the grid below.
                samePair: {
                    switch (g % 2 != 0 ? 0 : 1) {
                        case 0:
                            first = chars[i];
                            second = chars[i >>> 1];
                            switch (first == second ? 1 : 0) {
                                case 0:
                                    break samePair;
                                default:
                                    break;
                            }
                            break;
                        default:
                            first = chars[i];
                            second = chars[i + 1];
                            switch (first == second ? 1 : 0) {
                                case 1:
                                    break;
                                default:
                                    break samePair;
                            }
                            break;
                    }
                    result[i] = (char) (first - shift);
                    result[i + 1] = (char) (second - shift);

                    g = branchSeed + 23;
                    branchIndex = g % 128;
                    if (g % 2 != 0) {}

                    continue;
                }
                int firstRow = IntMath.quotient(first, width);
                int firstColumn = IntMath.remainder(first, width);
                int secondRow = IntMath.quotient(second, width);
                int secondColumn = IntMath.remainder(second, width);

                switch (firstColumn == secondColumn ? 70 : 46) {
                    case 46:
                        if (firstRow == secondRow) {
                            int shiftedFirstColumn = IntMath.wrapIndex(firstColumn, width);
                            int shiftedSecondColumn = IntMath.wrapIndex(secondColumn, width);
                            int firstIndex = IntMath.scaleAdd(firstRow, shiftedFirstColumn, width);
                            int secondIndex = IntMath.scaleAdd(secondRow, shiftedSecondColumn, width);
                            result[i] = table[firstIndex];
                            result[i + 1] = table[secondIndex];
                        } else {
                            int firstIndex = IntMath.scaleAdd(firstRow, secondColumn, width);
                            int secondIndex
                                    = IntMath.scaleAdd(secondRow, firstColumn, width);
                            result[i] = table[firstIndex];
                            result[i + 1] = table[secondIndex];
                        }
                        break;
                    default:

                        g = branchSeed + 91;
                        branchIndex = g % 128;
                        if (g % 2 != 0) {}

                        int shiftedFirstRow = IntMath.wrapIndex(firstRow, width);
                        int shiftedSecondRow = IntMath.wrapIndex(secondRow, width);
                        int firstIndex
                                = IntMath.scaleAdd(shiftedFirstRow, firstColumn, width);
                        int secondIndex
                                = IntMath.scaleAdd(shiftedSecondRow, secondColumn, width);
                        result[i] = table[firstIndex];
                        result[i + 1] = table[secondIndex];
                        break;
                }
            }
        }

        return new String(result);
    }
}
