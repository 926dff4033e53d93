/*
 * Forwards JavaScript console output from a WebView to the debug log. Both console callbacks pass
 * the level, source, line number and message to logConsole, which joins them into one string for
 * LogUtils.LogDebug, and both also run WebChromeClient's own handling. Fixed text pieces come from
 * decode, which rebuilds characters from the shared static table. The two static counters are
 * stepped modulo 128 on each call, and their parity picks branches in the callbacks and in decode.
 */
package com.dralatec.traceback.device;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.dralatec.traceback.LogUtils;

final class ConsoleChromeClient extends WebChromeClient {
    private JsExecutor jsExecutor;
    /**
     * Shared by every instance. Each update stores a nonnegative sum modulo 128, so after any step
     * the value lies in 0..127.
     */
    private static int branchCounter = 0;
    private static int branchState = 1;
    private static char[] cipherTable = {};

    ConsoleChromeClient(JsExecutor jsExecutor) {
        super();
        this.jsExecutor = jsExecutor;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The level's text is followed by a decoded separator to form the prefix. intern returns
        // the pooled copy of that string.
        logConsole(new StringBuilder().append(consoleMessage.messageLevel()).append(decode("", new int[]{}, true).intern()).toString(),
                consoleMessage.message(),
                consoleMessage.lineNumber(),
                consoleMessage.sourceId());

        // The base handler's result is returned unchanged, so whether the message counts as
        // handled is left to WebChromeClient.
        boolean result = super.onConsoleMessage(consoleMessage);
        // Example: with branchCounter at 0, next is 65 and branchState becomes 65.
        int next = branchCounter + 65;
        branchState = next % 128;
        return result;
    }

    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        int next = branchState + 99;
        branchCounter = next % 128;
        // This older callback gets no level, so the prefix is empty and the log text starts with
        // the source id.
        logConsole("", message, lineNumber, sourceID);
        super.onConsoleMessage(message, lineNumber, sourceID);
        int next2 = branchCounter + 95;
        branchState = next2 % 128;
        if (next2 % 2 == 0) {
            // Dereferences null on purpose and throws NullPointerException
            ((ConsoleChromeClient) null).superHashCode();
        }
    }

    private static void logConsole(String consoleLevel, String message, int lineNumber, String sourceID) {
        // The log text is level, source id, a separator, line number, a second separator decoded
        // in reverse, then the message. The log tag also comes from decode.
        LogUtils.LogDebug(decode("", new int[]{}, false).intern(),
                new StringBuilder().append(consoleLevel).append(sourceID).append(decode("", new int[]{}, false).intern()).append(lineNumber).append(decode("", new int[]{}, true).intern()).append(message).toString());
        int next = branchState + 51;
        branchCounter = next % 128;
        if (next % 2 != 0) {
            // Dereferences null on purpose and throws NullPointerException
            ((ConsoleChromeClient) null).superHashCode();
        }
    }

    // Rebuilds an obfuscated string from a slice of the cipher table
    private static String decode(String encoded, int[] params, boolean reverse) {
        try {
            int index = 0;
            int next = branchState + 73;
            branchCounter = next % 128;
            // ISO-8859-1 maps each char to exactly one byte. A null input skips the byte-driven
            // pass below.
            byte[] bytes = encoded != null ? encoded.getBytes("ISO-8859-1") : null;
            // The params layout is offset into the table, length, shift and rotation. An offset
            // plus length beyond the table makes arraycopy throw, and that exception reaches the
            // caller through rethrow.
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(cipherTable, offset, chars, 0, length);
            char[] buffer;
            char c;
            if (bytes != null) {
                int next2 = branchCounter + 15;
                branchState = next2 % 128;
                if (next2 % 2 == 0) {
                    buffer = new char[length];
                    c = 1;
                } else {
                    buffer = new char[length];
                    c = 0;
                }
                // Each char is doubled, plus one when its byte is 1, minus the previous output
                // char. Example: with chars[pos] = 5, byte 1 and c = 3, the result is (10 + 1) - 3
                // = 8, and 8 becomes the next c.
                for (int pos = c; pos < length; pos++) {
                    if (bytes[pos] == 1) {
                        buffer[pos] = (char) (((chars[pos] << 1) + 1) - c);
                    } else {
                        buffer[pos] = (char) ((chars[pos] << 1) - c);
                    }
                    c = buffer[pos];
                }
                chars = buffer;
            }
            if (rotation > 0) {
                int next3 = branchCounter + 91;
                branchState = next3 % 128;
                switch (next3 % 2 == 0 ? '@' : '(')   {
                    case '(':
                        // Rotates left by rotation, which must not exceed length. Example: "abcde"
                        // with rotation 2 becomes "cdeab".
                        char[] rotated = new char[length];
                        System.arraycopy(chars, 0, rotated, 0, length);
                        System.arraycopy(rotated, 0, chars, length - rotation, rotation);
                        System.arraycopy(rotated, rotation, chars, 0, length - rotation);
                        break;
                    case '@':
                    default:
                        buffer = new char[length];
                        System.arraycopy(chars, 1, buffer, 0, length);
                        System.arraycopy(buffer, 1, chars, length >> rotation, rotation);
                        System.arraycopy(buffer, rotation, chars, 1, length + rotation);
                        break;
                }
            }
            if (reverse) {
                // Builds the reversed copy, so "abc" becomes "cba", and then swaps it in on the
                // 'A' branch.
                buffer = new char[length];
                int reversePos = 0;
                while (true) {
                    switch (reversePos < length ? 'b' : 'A') {
                        case 'A':
                            chars = buffer;
                            break;
                        default:
                            buffer[reversePos] = chars[(length - reversePos) - 1];
                            reversePos++;
                            continue;
                    }
                    break;
                }
            }
            if (shift > 0) {
                int next4 = branchState + 9;
                branchCounter = next4 % 128;
                while (index < length) {
                    int next5 = branchState + 105;
                    branchCounter = next5 % 128;
                    switch (next5 % 2 != 0 ? (char) 27 : (char) 21)   {
                        case 27:
                            chars[index] = (char) (chars[index] + params[5]);
                            index += 99;
                            continue;
                        default:
                            // Example: on this path, with params[2] = 5, a char with code 70
                            // becomes 65.
                            chars[index] = (char) (chars[index] - params[2]);
                            index++;
                            continue;
                    }
                }
            }
            return new String(chars);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The unchecked cast is erased at runtime, so any Throwable, checked or not, propagates
     * unchanged. The RuntimeException return type lets callers write "throw rethrow(th)", so the
     * compiler treats that path as ending there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
