package com.dralatec.traceback.device;

import com.dralatec.traceback.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback to handle the result of a request to get the name and arguments of
 * the JavaScript context.
 *
 */
final class EvalResultCallback implements JsCallback {
    private static int seedA = 0;
    private static int seedB = 1;
    private static long decodeKey = 6024970781870636973L;

    private CallFunctionRunnable outer;
    EvalResultCallback(CallFunctionRunnable outer) {
        this.outer = outer;
    }
    /**
     * Method called on successful callback.
     * @param res the callback result containing the name and arguments
     */
    @Override
    public final void onResult(String res) {
        try {
            JSONObject result = new JSONObject(res);
            this.outer.context.name = result.optString(decodeString("").intern());
            this.outer.context.arguments = result.optString(decodeString("").intern());
            this.outer.context.ready = true;
        } catch (JSONException e) {
            this.outer.callback.onError(new StringBuilder().append(decodeString("").intern()).append(res).toString());
            return;
        }
        int i2 = seedA + 61;
        seedB = i2 % 128;
        this.outer.dispatcher.invoke(this.outer.callback, new StringBuilder().append(this.outer.context.name).append(decodeString("").intern()).append(this.outer.function).toString(), this.outer.args);
        int i3 = seedB + 7;
        seedA = i3 % 128;
        switch (i3 % 2 == 0 ? '\b' : (char) 0) {
            case '\b':
                break;
            default:
                int i4 = 8 / 0;
                break;
        }
    }
    /**
     * Method called on failed callback.
     * @param error the callback error
     */
    @Override
    public final void onError(String error) {
        this.outer.callback.onError(new StringBuilder().append(decodeString("").intern()).append(error).toString());
        int i = seedA + 123;
        seedB = i % 128;
        switch (i % 2 == 0 ? '\u0001' : '=') {
            case '=':
                break;
            default:
                int[] iArr = null;
                int i2 = iArr.length;
                break;
        }
    }

    /**
     * Decodes an obfuscated string; the first char is the key.
     */
    private static String decodeString(String str) {
        char[] enc;
        if (str != null) {
            enc = str.toCharArray();
            int i3 = seedB + 21;
            seedA = i3 % 128;
        } else {
            enc = null;
        }
        char key = enc[0];
        char[] dec = new char[enc.length - 1];
        for (int i = 1; i < enc.length; ) {
            int i2 = seedA + 9;
            seedB = i2 % 128;
            switch (i2 % 2 == 0 ? '\u0001' : (char) 0) {
                case '\u0001':
                    dec[i * 0] = (char)((enc[i] ^ i >>> key) * decodeKey);
                    i += 81;
                    break;
                default:
                    dec[i - 1] = (char)((enc[i] ^ i * key) ^ decodeKey);
                    i++;
                    break;
            }
        }
        return new String(dec);
    }
}
