package com.dralatec.traceback.device;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.integrations.facebook.BlockDecipher;

/**
 * Data and methods to access a specific JavaScript context through a
 * {@link JsExecutor}.
 *
 */
public final class BridgeJsContext implements JsContext {
    static int seedA = 0;
    static int seedB = 1;
    private static char decodeKeyA = '\u0d13';
    private static char decodeKeyB = '\u4328';
    private static char decodeKeyC = '\u88d2';
    private static char decodeKeyD = '\u95d3';

    private JsExecutor dispatcher;
    boolean ready;
    String target;
    String name;
    String arguments;

    /**
     * Constructor
     * @param dispatcher the dispatcher instance
     * @param target the target name
     */
    public BridgeJsContext(JsExecutor dispatcher, String target) {
        this.dispatcher = dispatcher;
        this.target = target;
    }

    /**
     * Return a descriptive string for this context.
     * @return the descriptive string
     */
    @Override
    public final String toString() {
        String str = new StringBuilder().append(decodeString("").intern()).append(this.name).append(decodeString("").intern()).append(this.arguments).append(decodeString("").intern()).toString();
        int i2 = seedA + 115;
        seedB = i2 % 128;
        switch (i2 % 2 == 0 ? 0 : 1) {
            case 1:
                break;
            default:
                int defaultlen = 43 / 0;
                break;
        }
        return str;
    }

    /**
     * Calls a function in this context.
     * @param callback the callback to receive the result
     * @param func the function name
     * @param args the array of arguments
     */
    @Override
    public final void callFunction(JsCallback callback, String func, Object... args) {
        int i2 = seedB + 77;
        seedA = i2 % 128;
        if (this.dispatcher != null) {
            this.dispatcher.execute(new CallFunctionRunnable(this, this.dispatcher, callback, func, args));
            int i3 = seedB + 59;
            seedA = i3 % 128;
        }
    }

    /**
     * Decodes an obfuscated string; the first decoded char holds the length.
     */
    private static String decodeString(String str) {
        char[] charArray;
        if (str != null) {
            int i3 = seedB + 59;
            seedA = i3 % 128;
            charArray = str.toCharArray();
            int i4 = seedB + 13;
            seedA = i4 % 128;
        } else {
            charArray = null;
        }
        char[] output = new char[charArray.length];
        char[] pair = new char[2];
        int i = seedB + 65;
        seedA = i % 128;
        int i2 = 0;
        while (true) {
            switch (i2 < charArray.length ? '\t' : (char) 0) {
                case '\t':
                    pair[0] = charArray[i2];
                    pair[1] = charArray[i2 + 1];
                    BlockDecipher.decipher(pair, decodeKeyB, decodeKeyA, decodeKeyC, decodeKeyD);
                    output[i2] = pair[0];
                    output[i2 + 1] = pair[1];
                    i2 += 2;
                    break;
                default:
                    return new String(output, 1, output[0]);
            }
        }
    }
}
