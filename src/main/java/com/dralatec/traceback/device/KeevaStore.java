/*
 * Wraps a Keeva instance built from a context, secret and salt, and forwards each count, read,
 * write and remove to the matching Keeva non-encrypted key or query call. On top of that it pairs
 * a value with a companion entry whose key is the original key plus a decoded suffix and whose
 * value is Clock.now() as a decimal string. putWithTimestamp writes both entries, and isFresh
 * reads the companion back to compare its age against a limit. The suffix comes from decodeString,
 * which rebuilds text from the shared encodedTable.
 */
package com.dralatec.traceback.device;

import android.content.Context;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class KeevaStore {

    private Keeva keeva;

    public KeevaStore(Context context, String secret, String salt) {
        // The OR means LogUtils.logDebug can switch Keeva debug logging on but never off again
        // once it is set.
        KeevaConfig.logDebug |= LogUtils.logDebug;
        keeva = new Keeva(context, secret, salt);
    }

    public final int countForQuery(String query) {
        return keeva.countForNonEncryptedQuery(query);
    }

    public final HashMap<String, String> getForQuery(String query) {
        return keeva.getForNonEncryptedQuery(query);
    }
    
    public final HashMap<String, String> getForQueryLimit(
            String query, int limit) {
        return keeva.getForNonEncryptedQuery(query, limit);
    }

    public final String getForKey(String key) {
        return keeva.getForNonEncryptedKey(key);
    }

    public final void removeForKey(String key) {
        keeva.removeForNonEncryptedKey(key);
    }

    public final void putForKey(String key, String val) {
        keeva.putForNonEncryptedKey(key, val);
    }

    public final void putWithTimestamp(String key, String val)
            throws UnsupportedEncodingException {
        // The value is written before its timestamp, and both go through putForKey, so getForKey
        // in isFresh can read the timestamp back.
        putForKey(key, val);
        putForKey(key + decodeString(
                "", new int[] { } , true).intern(), Long.toString(Clock.now()));
    }

    /**
     * Returns true if no timestamp is stored for the key or if at least
     * maxAgeSeconds have passed since it was stored, otherwise false.
     */
    public final boolean isFresh(String key, long maxAgeSeconds)
            throws UnsupportedEncodingException {
        // This must build the same suffix as putWithTimestamp, or the lookup finds no timestamp
        // and the key always counts as expired.
        String timestampKey = key + decodeString(
                "", new int[] { }, true).intern();
        String dateString = getForKey(timestampKey);
        boolean expired = true;
        if (dateString != null) {
            // For example, stored 1000, now 1300 and maxAgeSeconds 300 gives 300 >= 300, so true;
            // with now 1299 the result is false.
            expired = (Clock.now()
                    - Long.parseLong(dateString)) >= maxAgeSeconds;
        }

        return expired;
    }

    private static char[] encodedTable = {};
    /**
     * ints holds start, length, offset and shift in that order; start and length select the slice
     * of encodedTable, and the steps below run in a fixed order: differential, rotation, reverse,
     * offset.
     */
    private static String decodeString(String s, int[] ints, boolean reverse)
            throws UnsupportedEncodingException {
        byte[] bytes = (s != null) ? s.getBytes("") : null;
        int start = ints[0];
        int len = ints[1];
        int offset = ints[2];
        int shift = ints[3];

        char[] newEncodedTable = new char[len];
        System.arraycopy(encodedTable, start, newEncodedTable, 0, len);

        // Differential decoding
        char runningVal = 0;
        // Each output char is twice the table char, plus one when the matching byte is 1, minus
        // the previous output char; for example, table 3, byte 1 and previous 2 give 6 + 1 - 2 =
        // 5.
        if (bytes != null) {
            char[] cMap = new char[len];
            for (int i = 0; i < len; i++) {
                if (bytes[i] == 1) {
                    cMap[i] = (char)((newEncodedTable[i] << 1) + 1 - runningVal);
                } else {
                    cMap[i] = (char)((newEncodedTable[i] << 1) - runningVal);
                }
                runningVal = cMap[i];
            }

            newEncodedTable = cMap;
        }

        // Rotation
        if (shift > 0) {
            char[] newEncodedTableBuffer = new char[len];
            System.arraycopy(newEncodedTable, 0, newEncodedTableBuffer, 0, len);
            // Together with the next copy this rotates left by shift; for example, length 5 and
            // shift 2 turn abcde into cdeab.
            System.arraycopy(newEncodedTableBuffer, 0, newEncodedTable, len - shift, shift);
            System.arraycopy(newEncodedTableBuffer, shift, newEncodedTable, 0, len - shift);
        }

        // Reverse
        if (reverse) {
            char[] newEncodedTableBuffer = new char[len];
            for (int i = 0; i < len; ++i)
                newEncodedTableBuffer[i] = newEncodedTable[len - i - 1];
            newEncodedTable = newEncodedTableBuffer;
        }

        // Deoffsetting
        if (offset > 0) {
            for (int i = 0; i < len; i++) {
                // The subtraction runs on char, so it wraps modulo 65536 rather than going
                // negative.
                newEncodedTable[i] -= offset;
            }
        }

        return new String(newEncodedTable);
    }

}
