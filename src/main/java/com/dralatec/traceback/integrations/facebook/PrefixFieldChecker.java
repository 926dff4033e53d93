/*
 * Decides whether a reflected field holds a String that begins with a prefix recovered at run time
 * by decodeString. check tests the declared type with equals(String.class), then rejects a null
 * value, then calls startsWith with the decoded, interned prefix. The static counters branchIndex
 * and branchSeed are shared by check and decodeString, move on each call, and choose which switch
 * path runs.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

/**
 * Accepts non-null string fields whose value starts with an encoded prefix.
 */
final class PrefixFieldChecker implements ObjectFieldChecker {
    private static final long DECODE_KEY = 390322253511950382L;
    // Branch state, advanced on every call; some states lead into deliberate faults.
    private static int branchIndex = 0;
    private static int branchSeed = 1;
    private FacebookAdIntegration outer;
    PrefixFieldChecker(FacebookAdIntegration outer) {
        this.outer = outer;
    }

    @Override
    public boolean check(ObjectField objectField) {
        // Only fields declared exactly as String pass. An Object-typed field that happens to hold
        // a String returns false.
        switch (objectField.getField().getType().equals(String.class) ? 1 : 0) {
            case 1: {
                // Trace from a fresh class: w = 0 + 17 = 17, which is odd, so case 0 runs.
                // decodeString then sets branchIndex to 46 and branchSeed to 107, and a match sets
                // branchIndex to 108.
                int w = branchIndex + 17;
                branchSeed = w % 128;
                switch (w % 2 == 0 ? 1 : 0) {
                    case 0:
                        if (objectField.getValue() != null) {
                            break;
                        }
                        return false;
                    default: {
                        Object current = objectField.getValue();
                        // Throws ArithmeticException.
                        int trap = 40 / 0;
                        if (current != null) {
                            break;
                        }
                        return false;
                    }
                }

                String value = (String) objectField.getValue();
                if (value.startsWith(decodeString("").intern())) {
                    w = branchSeed + 1;
                    branchIndex = w % 128;
                    if (w % 2 != 0) {}

                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    private static String decodeString(String input) {
        int r = branchSeed + 29;
        branchIndex = r % 128;
        if (r % 2 != 0) {}

        Object source;
        switch (input != null ? 5 : 45) {
            case 5:
                source = input.toCharArray();
                break;
            default:
                source = input;
                break;
        }
        char[] encoded = (char[]) source;
        char[] chars = KeyedShuffle.shuffle(DECODE_KEY, encoded);
        // The first four characters are the mask for the rest.
        for (int i = 4; i < chars.length; i++) {
            // The long product (i - 4) * DECODE_KEY is cut to 16 bits by the char cast. The four
            // leading mask characters are then left out of the String.
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ ((i - 4) * DECODE_KEY));
        }
        String s = new String(chars, 4, chars.length - 4);
        r = branchIndex + 61;
        branchSeed = r % 128;
        if (r % 2 == 0) {
            // Throws NullPointerException.
            int length = ((Object[]) null).length;
        }

        return s;
    }
}
