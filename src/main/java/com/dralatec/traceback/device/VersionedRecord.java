/*
 * Wraps a JSON object that must carry a nested object and a top-level key string, and gives it an
 * ordering, an identity and a truncation step. The constructor rejects input that lacks the nested
 * object, its string field, a non-zero long field or the top-level key. Later reads use opt
 * accessors on the stored object. compareTo sorts by the nested long (read by getTimestamp) and
 * then by the nested int (read by getVersion), while equals and hashCode look only at the key
 * string, so two equal records can still compare non-zero. Field names are built at run time by
 * decode from a static char table, and most methods step the two shared static counters and branch
 * on their parity.
 */
package com.dralatec.traceback.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a JSON record that is ordered by its timestamp and version and compared by its key.
 */
public final class VersionedRecord implements Comparable {
    // Counters that pick the obfuscation's branches; they do not change the results.
    private static int savedCounter = 0;
    /**
     * Both counters stay in 0..127 because each update takes a sum modulo 128. Their parity, not
     * their value, picks the branch the next call takes, and since they are static, a call on any
     * instance shifts the branch choice for every other instance.
     */
    private static int counter = 1;
    /**
     * Read only by decode, together with the table below; the decoded strings serve as both JSON
     * field names and exception messages.
     */
    private static long cipherKey = 7068455454504587668L;
    private static char[] cipherTable = {};

    /**
     * Holds the caller's object itself, not a copy, so store changes the same object the caller
     * still sees.
     */
    private JSONObject json;
    private boolean checked;

    /**
     * Orders records by timestamp first and by version second.
     */
    @Override
    public final int compareTo(Object other) {
        // Starts at -1 so that the early exit from the labelled block, taken when this timestamp
        // is smaller, returns "less than".
        int result = -1;
        int step = counter + 21;
        savedCounter = step % 128;
        lessThan: {
            VersionedRecord versionedRecord;
            long timestamp;
            long timestamp2;
            if (step % 2 != 0) {
                versionedRecord = (VersionedRecord) other;
                timestamp = getTimestamp();
                timestamp2 = versionedRecord.getTimestamp();
                int length = ((Object[]) null).length;
                switch (timestamp < timestamp2 ? 53 : 31) {
                    case 31:
                        break;
                    default:
                        break lessThan;
                }
            } else {
                // The cast throws ClassCastException for anything that is not a record. If this
                // timestamp is below the other's, break lessThan skips the tie logic and reaches
                // the final return of -1.
                versionedRecord = (VersionedRecord) other;
                timestamp = getTimestamp();
                timestamp2 = versionedRecord.getTimestamp();
                switch (timestamp < timestamp2 ? 1 : 0) {
                    case 1:
                        break lessThan;
                    default:
                        break;
                }
            }
            // On equal timestamps the versions decide: a smaller version keeps -1, an equal one
            // returns 0 and a larger one sets 1. For example, timestamps 5 and 5 with versions 3
            // and 2 return 1, while timestamp 7 against 5 skips this block and returns 1 below.
            if (timestamp == timestamp2) {
                long version = getVersion();
                long version2 = versionedRecord.getVersion();
                if (version >= version2) {
                    if (version == version2) {
                        int step2 = savedCounter + 63;
                        counter = step2 % 128;
                        switch (step2 % 2 == 0 ? 83 : 26) {
                            default:
                                return 0;
                        }
                    }
                    result = 1;
                }
                return result;
            }
            return 1;
        }
        // Only the path where this timestamp is smaller reaches here, and the counter update
        // leaves the -1 result unchanged.
        int step2 = savedCounter + 33;
        counter = step2 % 128;
        if (step2 % 2 == 0) {}
        return result;
    }

    public VersionedRecord(JSONObject json, boolean checked) throws JSONException {
        // Each check throws before any field is set, so a rejected object never becomes a record.
        // getJSONObject, getString and getLong from org.json also throw JSONException on their own
        // when a field is missing or has the wrong type.
        if (json == null) {
            throw new NullPointerException(decode('\0', 24, 16).intern());
        }
        if (json.getJSONObject(decode('\ubf02', 8, 0).intern()) == null) {
            throw new JSONException(decode('\0', 32, 40).intern());
        }
        if (json.getJSONObject(decode('\ubf02', 8, 0).intern()).getString(decode('\0', 4, 72).intern()) == null) {
            throw new JSONException(decode('\0', 24, 76).intern());
        }
        // A nested long of zero is refused, so compareTo never sees a stored timestamp read
        // through this check as zero.
        if (json.getJSONObject(decode('\ubf02', 8, 0).intern()).getLong(decode('\0', 2, 8).intern()) == 0L) {
            throw new JSONException(decode('\0', 21, 100).intern());
        }
        if (json.getString(decode('\0', 4, 12).intern()) == null) {
            throw new JSONException(decode('\uf5db', 24, 121).intern());
        }
        this.json = json;
        this.checked = checked;
    }

    /**
     * @return the JSON object of the record
     */
    public final synchronized JSONObject getJson() {
        // Synchronized on the record so it cannot interleave with store, which alters the same
        // object. The counter steps do not affect the reference returned.
        int step = counter + 117;
        savedCounter = step % 128;
        if (step % 2 != 0) {}
        int step2 = counter + 55;
        savedCounter = step2 % 128;
        if (step2 % 2 != 0) {}
        return this.json;
    }

    /**
     * Truncates the record's strings to the given maximum.
     */
    public final synchronized void store(int max) {
        int step = savedCounter + 119;
        counter = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
            switch (this.json != null ? 0 : 1) {
                case 0:
                    JsonSanitizer.truncateStrings(this.json, max);
                    break;
                default:
                    break;
            }
        } else {
            // When the object is present, it is passed with max to JsonSanitizer.truncateStrings,
            // and a null object is skipped. The switch values only encode that choice.
            switch (this.json != null ? 22 : 79) {
                case 79:
                    break;
                default:
                    JsonSanitizer.truncateStrings(this.json, max);
                    break;
            }
        }
        int step2 = counter + 91;
        savedCounter = step2 % 128;
        switch (step2 % 2 != 0 ? 43 : 80) {
            case 80:
                break;
            default:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
        }
    }

    /**
     * @return the nested object of the record
     */
    public final JSONObject getInnerObject() {
        int fallback = 45;
        int step = counter + 49;
        savedCounter = step % 128;
        JSONObject inner;
        // The step parity picks which decode arguments name the nested field. optJSONObject
        // returns null instead of throwing when no object sits under that name.
        switch (step % 2 != 0 ? 87 : 45) {
            case 45:
                inner = getJson().optJSONObject(decode('\ubf02', 8, 0).intern());
                break;
            default:
                inner = getJson().optJSONObject(decode('\ubf02', 17, 1).intern());
                break;
        }
        int step2 = savedCounter + 15;
        counter = step2 % 128;
        switch (step2 % 2 == 0 ? 63 : fallback) {
            case 45:
                break;
            default:
                {
                    ((VersionedRecord) null).superHashCode();
                    break;
                }
        }
        return inner;
    }

    private long getTimestamp() {
        int step = savedCounter + 57;
        counter = step % 128;
        if (step % 2 == 0) {}
        // Reads with optLong, so a missing field gives 0 instead of an exception. The decode
        // arguments match those of the constructor's non-zero check.
        long timestamp = getJson().optJSONObject(decode('\ubf02', 8, 0).intern()).optLong(decode('\0', 2, 8).intern());
        int step2 = counter + 83;
        savedCounter = step2 % 128;
        if (step2 % 2 != 0) {}
        return timestamp;
    }

    private long getVersion() {
        int step = savedCounter + 77;
        counter = step % 128;
        long version;
        // The step parity chooses between two sets of decode arguments for the nested object and
        // field. The value is read with optInt and widened to long.
        switch (step % 2 == 0 ? 0 : 1) {
            case 1:
                version = getJson().optJSONObject(decode('\ubf02', 8, 0).intern()).optInt(decode('\0', 2, 10).intern());
                break;
            default:
                version = getJson().optJSONObject(decode('\ubf02', 8, 1).intern()).optInt(decode('\0', 3, 30).intern());
                break;
        }
        int step2 = savedCounter + 15;
        counter = step2 % 128;
        if (step2 % 2 == 0) {}
        return version;
    }

    public final String getKey() {
        int step = savedCounter + 109;
        counter = step % 128;
        if (step % 2 == 0) {}
        // Reads the top-level key with optString, using the same decode arguments that equals and
        // hashCode use.
        String key = getJson().optString(decode('\0', 4, 12).intern());
        int step2 = savedCounter + 17;
        counter = step2 % 128;
        switch (step2 % 2 == 0 ? 98 : 48) {
            case 98:
                {
                    ((VersionedRecord) null).superHashCode();
                    break;
                }
            default:
                break;
        }
        return key;
    }

    @Override
    public final String toString() {
        int step = savedCounter + 53;
        counter = step % 128;
        String text;
        // Both branches produce the JSON text of the stored object, and the counter step alone
        // decides which branch runs.
        switch (step % 2 == 0 ? 0 : 1) {
            case 0:
                {
                    text = getJson().toString();
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                text = getJson().toString();
                break;
        }
        return text;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        int step = savedCounter + 77;
        counter = step % 128;
        if (step % 2 == 0) {}
        // Identity returns true at once. A null or an object of a different runtime class falls
        // through to result = false, and a record of the same class is compared by key string. For
        // example, two records keyed "a" with timestamps 1 and 2 are equal here, yet compareTo
        // returns -1.
        switch (this == obj ? 1 : 64) {
            case 64:
                switch (obj != null ? 84 : 90) {
                    case 84:
                        if (getClass() == obj.getClass()) {
                            VersionedRecord versionedRecord = (VersionedRecord) obj;
                            result = getJson().optString(decode('\0', 4, 12).intern())
                                    .equals(versionedRecord.getJson().optString(decode('\0', 4, 12).intern()));
                            int step2 = counter + 1;
                            savedCounter = step2 % 128;
                            switch (step2 % 2 != 0 ? 16 : 47) {
                                case 47:
                                    return result;
                                default:
                                    {
                                        int trap = 41 / 0;
                                        return result;
                                    }
                            }
                        }
                        break;
                    default:
                        break;
                }
                result = false;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int result = 0;
        // Hashes only the key string, which matches equals, so records with equal keys get equal
        // hash codes. A null object yields 0.
        switch (getJson() != null ? 44 : 51) {
            case 51:
                break;
            default:
                {
                    int step = savedCounter + 41;
                    counter = step % 128;
                    if (step % 2 == 0) {}
                    int hashCode = getJson().optString(decode('\0', 4, 12).intern()).hashCode();
                    int step2 = counter + 93;
                    savedCounter = step2 % 128;
                    if (step2 % 2 == 0) {
                        result = 1;
                    }
                    switch (result) {
                        case 0:
                            {
                                ((VersionedRecord) null).superHashCode();
                                result = hashCode;
                                return result;
                            }
                        default:
                            result = hashCode;
                            return result;
                    }
                }
        }
        return result;
    }

    private static String decode(char c, int length, int offset) {
        // Fills a char array of the requested length and returns it as a String, so a length of
        // zero returns at once without reading the table.
        char[] chars = new char[length];
        int index = 0;
        while (true) {
            switch (index < length ? 1 : 0) {
                case 1:
                    {
                        int step = counter + 25;
                        savedCounter = step % 128;
                        // Counter parity picks the formula for each character. The branch that
                        // advances by one computes the table entry at offset + index, XORed with
                        // index times cipherKey and with c, and narrowed to char.
                        switch (step % 2 != 0 ? 0 : 1) {
                            case 0:
                                chars[index] = (char) ((cipherTable[offset * index] + index % cipherKey) * c);
                                index += 54;
                                break;
                            default:
                                chars[index] = (char) (cipherTable[offset + index] ^ index * cipherKey ^ c);
                                index++;
                                break;
                        }
                        int step2 = savedCounter + 121;
                        counter = step2 % 128;
                        if (step2 % 2 == 0) {}
                        continue;
                    }
                default:
                    return new String(chars);
            }
        }
    }

    /**
     * Exposes Object's identity-based hash, bypassing the key-based hashCode override.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
