package com.dralatec.traceback.device;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

/**
 * Runnable to call a JavaScript function.
 *
 */
final class CallFunctionRunnable extends SafeRunnable {
    private static int seedA = 0;
    private static int seedB = 1;
    private static long decodeKey = 5388617899987955169L;
    private static char[] decodeTable = {'\u4737'};

    final BridgeJsContext context;
    final JsExecutor dispatcher;
    final JsCallback callback;
    final String function;
    final Object[] args;

    /**
     * Constructor.
     * @param context the JavaScript context
     * @param dispatcher the JavaScript executor
     * @param callback the callback to receive the result
     * @param function the function name
     * @param args the array of arguments
     */
    CallFunctionRunnable(BridgeJsContext context, JsExecutor dispatcher, JsCallback callback, String function, Object[] args) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.function = function;
        this.args = args;
    }

    /**
     * Calls the function; if the context is not ready yet, its name and
     * arguments are requested first and the call is made from the result.
     */
    @Override
    public final void safeRun() {
        if (!this.context.ready) {
            this.dispatcher.execute(new JsEvalRunnable(this.dispatcher, this.context.target, new EvalResultCallback(this)));
            int i3 = seedB + 117;
            seedA = i3 % 128;
            switch (i3 % 2 == 0 ? '\u0001' : 'L') {
                case 'L':
                    Object[] objArr = null;
                    int i4 = objArr.length;
                    break;
                default:
                    return;
            }
        } else {
            this.dispatcher.invoke(this.callback, new StringBuilder().append(this.context.name).append(decodeChars('\u4719', 1, 0).intern()).append(this.function).toString(), this.args);
            int i6 = seedB + 21;
            seedA = i6 % 128;
            switch (i6 % 2 != 0 ? '\f' : '\u0001') {
                case '\u0001':
                    break;
                default:
                    int[] iArr = null;
                    int i7 = iArr.length;
                    break;
            }
        }
    }

    /**
     * Decodes an obfuscated string from the decode table.
     */
    private static String decodeChars(char key, int size, int offset) {
        int i = seedB + 29;
        seedA = i % 128;
        char[] temp = new char[size];
        for (int i2 = 0; i2 < size; ) {
            int i3 = seedB + 73;
            seedA = i3 % 128;
            switch (i3 % 2 != 0 ? 'B' : 25) {
                case 25:
                    temp[i2] = (char)((decodeTable[offset + i2] ^ i2 * decodeKey) ^ key);
                    i2++;
                    break;
                case 'B':
                    temp[i2] = (char)((decodeTable[offset - i2] | i2 - decodeKey) % key);
                    i2 += 36;
                    break;
            }
        }
        String str = new String(temp);
        int i4 = seedA + 19;
        seedB = i4 % 128;
        return str;
    }

}
