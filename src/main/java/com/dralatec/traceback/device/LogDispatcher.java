/*
 * Routes error and debug logging through LogUtils and on to one registered LogListener, which is
 * held through a weak reference. The public methods read a caller line number from the current
 * thread's stack trace, sometimes write the message locally, and then pass it to dispatchLog,
 * which builds a location string and calls onLogEvent; logMessage instead calls onLogMessage
 * itself. Until setListener runs, listenerRef is null, so the listener step throws inside a catch
 * and no listener is called. Each logging entry point catches Throwable, so a logging failure
 * never reaches the caller.
 */
package com.dralatec.traceback.device;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.facebook.KeyedShuffle;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class LogDispatcher {
    /**
     * A weak reference does not keep the listener alive; once the listener is collected, get()
     * returns null and events are dropped.
     */
    private static WeakReference<LogListener> listenerRef;
    /**
     * primaryState and secondaryState are rewritten modulo 128 on each call, so they stay in
     * 0..127, and their parity picks branches in several methods.
     */
    private static int primaryState = 0;
    private static int secondaryState = 1;
    /**
     * Passed to KeyedShuffle.shuffle in decode and mixed into each decoded character.
     */
    private static long decodeKey = 1375102935992650299L;

    public static void setListener(LogListener listener) {
        // Replaces any earlier listener, so only one listener receives events at a time.
        listenerRef = new WeakReference<LogListener>(listener);
        int state = secondaryState + 37;
        primaryState = state % 128;
    }

    /**
     * Logs an error with the caller's line number and hands it to the listener.
     */
    public static void logError(String tag, String message, Throwable tr, boolean forceLine) {
        int state = secondaryState + 5;
        primaryState = state % 128;
        try {
            // Errors always reach the listener as non-debug events; anything thrown on the way is
            // swallowed here.
            logErrorWithLine(tag, message, tr, forceLine, false);
        } catch (Throwable e) {
            return;
        }
        int nextState = primaryState + 25;
        secondaryState = nextState % 128;
        if (nextState % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    public static void logErrorWithLine(String tag, String message, Throwable tr, boolean forceLine, boolean isDebugMessage) {
        int state = primaryState + 33;
        secondaryState = state % 128;
        int lineNumber;
        try {
            // The stack frame index is 4 or 2 depending on counter parity; a stack shorter than
            // the index throws, which ends the call before anything is logged.
            if (state % 2 != 0) {
                lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
            } else {
                lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            }
            // Without forceLine, the line number is written first and then the message with its
            // throwable; with forceLine, the message goes out first and the throwable follows only
            // when it is non-null.
            if (!forceLine) {
                LogUtils.LogError(tag, decode("").intern() + lineNumber);
                LogUtils.LogError(tag, message, tr);
            }
        } catch (Throwable th) {
            return;
        }
        if (forceLine) {
            int nextState = primaryState + 1;
            secondaryState = nextState % 128;
            try {
                LogUtils.LogError(tag, message);
                if (tr != null) {
                    LogUtils.LogError(tag, decode("").intern(), tr);
                    int afterState = primaryState + 39;
                    secondaryState = afterState % 128;
                }
            } catch (Throwable th) {
                return;
            }
        }
        try {
            // forceLine is passed as false so dispatchLog does not write the message locally a
            // second time; the location given is a decoded prefix plus the line number.
            dispatchLog(tag, message, decode("").intern() + lineNumber, lineNumber, tr, null, false, isDebugMessage);
        } catch (Throwable th) {
        }
    }

    public static void logDebugWithJson(String tag, String header, String fileLoc, Throwable tr, JSONObject eventLevels) {
        int state = secondaryState + 29;
        primaryState = state % 128;
        try {
            // Both branches make the same call, reading frame 5 and passing eventLevels as the
            // listener's data with isDebugMessage true.
            if (state % 2 != 0) {
                dispatchLog(tag, header, fileLoc, Thread.currentThread().getStackTrace()[5].getLineNumber(), tr, eventLevels, false, true);
            } else {
                dispatchLog(tag, header, fileLoc, Thread.currentThread().getStackTrace()[5].getLineNumber(), tr, eventLevels, false, true);
            }
        } catch (Throwable th) {
            return;
        }
        int nextState = primaryState + 77;
        secondaryState = nextState % 128;
    }

    public static void logDebug(String tag, String header, String fileLoc, Throwable tr) {
        int state = secondaryState + 43;
        primaryState = state % 128;
        try {
            // Reads frame 4, sends no JSON data and marks the event as non-debug.
            dispatchLog(tag, header, fileLoc, Thread.currentThread().getStackTrace()[4].getLineNumber(), tr, null, false, false);
        } catch (Throwable th) {
            return;
        }
        int nextState = primaryState + 63;
        secondaryState = nextState % 128;
    }

    private static void dispatchLog(String tag, String header, String fileLoc, int lineNumber, Throwable error, JSONObject data, boolean forceLine, boolean isDebugMessage) {
        int state = secondaryState + 25;
        primaryState = state % 128;
        try {
            String location;
            // With forceLine, the line number is appended to fileLoc and the location and header
            // are written locally; otherwise fileLoc is forwarded as given.
            if (forceLine) {
                location = fileLoc + decode("").intern() + lineNumber;
                LogUtils.LogError(tag, decode("").intern() + location + decode("").intern());
                LogUtils.LogError(tag, header, error);
            } else {
                location = fileLoc;
            }
            LogListener listener = listenerRef.get();
            if (listener != null) {
                // Log.getStackTraceString returns an empty string for a null throwable, so events
                // without an error still reach the listener.
                listener.onLogEvent(tag, header, location, Log.getStackTraceString(error), data, isDebugMessage);
            }
        } catch (Throwable th) {
            return;
        }
        int nextState = secondaryState + 33;
        primaryState = nextState % 128;
    }

    public static void logMessage(String tag, String header, String fileLoc, String message) {
        String location = null;
        LogListener listener = null;
        boolean hasLocation;
        try {
            // The line number comes from frame 4 of the stack, as in logDebug.
            int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
            // TextUtils.isEmpty treats null and "" the same way, so either skips all logging.
            hasLocation = !TextUtils.isEmpty(fileLoc);
            if (hasLocation) {
                location = fileLoc + decode("").intern() + lineNumber;
                LogUtils.LogError(tag, decode("").intern() + location + decode("").intern());
                LogUtils.LogError(tag, header + (message != null ? decode("").intern() + message : ""));
                listener = listenerRef.get();
                // A collected listener ends the call after the local log lines are written.
                if (listener == null) {
                    return;
                }
            }
        } catch (Throwable th) {
            return;
        }
        // Nothing is logged without a file location.
        if (!hasLocation) {
            int state = secondaryState + 41;
            primaryState = state % 128;
            if (state % 2 != 0) {
                int trap = 69 / 0;
            }
            return;
        }
        int state = primaryState + 17;
        secondaryState = state % 128;
        try {
            // The listener gets the location with the line number attached and the raw message;
            // any exception it throws is swallowed.
            listener.onLogMessage(tag, header, location, message);
        } catch (Throwable th) {
        }
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String encoded) {
        int state = primaryState + 45;
        secondaryState = state % 128;
        if (state % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        // After the keyed shuffle, the first four characters act as a seed: each later character
        // is XORed with seed character index % 4 and with (index - 4) * decodeKey, and the seed is
        // dropped from the returned string.
        char[] decoded = KeyedShuffle.shuffle(decodeKey, chars);
        int nextState = primaryState + 91;
        secondaryState = nextState % 128;
        int index = 4;
        while (index < decoded.length) {
            int step = primaryState + 115;
            secondaryState = step % 128;
            if (step % 2 != 0) {
                decoded[index] = (char) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * decodeKey);
                index++;
            } else {
                decoded[index] = (char) ((decoded[index] ^ decoded[index >> 5]) / ((index >> 4) - decodeKey));
                index += 51;
            }
        }
        return new String(decoded, 4, decoded.length - 4);
    }
}
