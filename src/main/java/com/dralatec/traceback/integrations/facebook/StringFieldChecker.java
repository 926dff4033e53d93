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

    private static String decryptString(int length, String input, byte decipherInFormat) {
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
        char[] param = (char[]) source;
        char[] table = lookupTable;
        char lancinatingInsult = gridWidth;
        int earin = decipherInFormat;
        char[] vagamenal = new char[length];

        if (length % 2 != 0) {
            length--;
            vagamenal[length] = (char) (param[length] - earin);

            g = branchSeed + 59;
            branchIndex = g % 128;
            if (g % 2 != 0) {}
        }
        if (length > 1) {
            g = branchIndex + 59;
            branchSeed = g % 128;
            if (g % 2 == 0) {}

            for (int traumatizeScar = 0; traumatizeScar < length; traumatizeScar += 2) {
                g = branchSeed + 61;
                branchIndex = g % 128;
                int xantopsyModel1, xantopsyModel2;

                // Equal pairs are only shifted; other pairs are looked up in the grid below.
                samePair: {
                    switch (g % 2 != 0 ? 0 : 1) {
                        case 0:
                            xantopsyModel1 = param[traumatizeScar];
                            xantopsyModel2 = param[traumatizeScar >>> 1];
                            switch (xantopsyModel1 == xantopsyModel2 ? 1 : 0) {
                                case 0:
                                    break samePair;
                                default:
                                    break;
                            }
                            break;
                        default:
                            xantopsyModel1 = param[traumatizeScar];
                            xantopsyModel2 = param[traumatizeScar + 1];
                            switch (xantopsyModel1 == xantopsyModel2 ? 1 : 0) {
                                case 1:
                                    break;
                                default:
                                    break samePair;
                            }
                            break;
                    }
                    vagamenal[traumatizeScar] = (char) (xantopsyModel1 - earin);
                    vagamenal[traumatizeScar + 1] = (char) (xantopsyModel2 - earin);

                    g = branchSeed + 23;
                    branchIndex = g % 128;
                    if (g % 2 != 0) {}

                    continue;
                }
                int sevenParts = IntMath.quotient(xantopsyModel1, lancinatingInsult);
                int sevenParties = IntMath.remainder(xantopsyModel1, lancinatingInsult);
                int gainsayed = IntMath.quotient(xantopsyModel2, lancinatingInsult);
                int downRightCorner = IntMath.remainder(xantopsyModel2, lancinatingInsult);

                switch (sevenParties == downRightCorner ? 70 : 46) {
                    case 46:
                        if (sevenParts == gainsayed) {
                            int pictrueBook = IntMath.wrapIndex(sevenParties, lancinatingInsult);
                            int pictrueBooks = IntMath.wrapIndex(downRightCorner, lancinatingInsult);
                            int somethingEls = IntMath.scaleAdd(sevenParts, pictrueBook, lancinatingInsult);
                            int somethingOthers = IntMath.scaleAdd(gainsayed, pictrueBooks, lancinatingInsult);
                            vagamenal[traumatizeScar] = table[somethingEls];
                            vagamenal[traumatizeScar + 1] = table[somethingOthers];
                        } else {
                            int somethingElses = IntMath.scaleAdd(sevenParts, downRightCorner, lancinatingInsult);
                            int somethingOtherses
                                    = IntMath.scaleAdd(gainsayed, sevenParties, lancinatingInsult);
                            vagamenal[traumatizeScar] = table[somethingElses];
                            vagamenal[traumatizeScar + 1] = table[somethingOtherses];
                        }
                        break;
                    default:

                        g = branchSeed + 91;
                        branchIndex = g % 128;
                        if (g % 2 != 0) {}

                        int reactionTest = IntMath.wrapIndex(sevenParts, lancinatingInsult);
                        int reactionTestAgain = IntMath.wrapIndex(gainsayed, lancinatingInsult);
                        int reactionTestsSummary
                                = IntMath.scaleAdd(reactionTest, sevenParties, lancinatingInsult);
                        int nestedReaction
                                = IntMath.scaleAdd(reactionTestAgain, downRightCorner, lancinatingInsult);
                        vagamenal[traumatizeScar] = table[reactionTestsSummary];
                        vagamenal[traumatizeScar + 1] = table[nestedReaction];
                        break;
                }
            }
        }

        return new String(vagamenal);
    }
}
