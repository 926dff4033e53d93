package com.dralatec.traceback.device;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.facebook.BlockDecipher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSanitizer {
    private static char cipherKey2 = '\ua9b2';
    private static char cipherKey1 = '\u180e';
    private static char cipherKey3 = '\u616c';
    private static char cipherKey4 = '\uebea';
    private static int stepCounter = 0;
    private static int stepParity = 1;

    /**
     * Creates a copy of the JSON object, ready for sanitization.
     * @param jsonObject the JSON object to copy.
     * @return a copy of the given JSONObject.
     */
    public static JSONObject sanitize(JSONObject jsonObject) {
        stepParity = (stepCounter + 65) % 128;
        switch (stepParity % 2 == 0 ? 1 : 0) {
            case 1: {
                return copyJson(jsonObject, false);
            }
            default: {
                return copyJson(jsonObject, false);
            }
        }
    }

    /**
     * Creates a copy of the JSON object, ready for sanitization.
     *
     * @param jsonObject the JSON object to copy.
     * @param drops      whether the copy loses the {@link StringConstants#strippedKey} entry.
     * @return a copy of the given JSONObject, or an empty one if it is null or can't be copied.
     */
    public static JSONObject copyJson(JSONObject jsonObject, boolean drops) {
        stepCounter = (stepParity + 93) % 128;
        int i = stepCounter % 2;
        if(i == 0){
            ;
        }
        try {
            if (jsonObject != null) {
                final JSONObject result = new JSONObject(jsonObject.toString());
                switch (drops ? 0 : 1) {
                    case 0: {
                        stepCounter = (stepParity + 81) % 128;
                        int i2 = stepCounter % 2;
                        switch (i2 == 0 ? 0 : 1) {
                            case 1: {
                                result.remove(StringConstants.strippedKey);
                                int i3 = 20 / 0;
                                return result;
                            }
                            default: {
                                result.remove(StringConstants.strippedKey);
                                return result;
                            }
                        }
                    }
                    default: {
                        return result;
                    }
                }
            } else {
                return new JSONObject();
            }
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Merge two JSON objects. Mutates the target.
     *
     * @param target The JSON to merge into.
     * @param source The JSON to merge from.
     * @return The target JSON with the source's values.
     */
    public static JSONObject merge(JSONObject target, JSONObject source) {
        stepParity = (stepCounter + 95) % 128;
        int j = stepParity % 2;
        if(j == 0){
            ;
        }
        final JSONObject merged = mergeInto(target, source, false);
        stepParity = (stepCounter + 63) % 128;
        int k = stepParity % 2;
        if(k == 0){
            ;
        }
        return merged;
    }

    /**
     * Merge two JSON objects. Mutates the target.
     *
     * @param target The JSON to merge into.
     * @param source The JSON to merge from.
     * @param drops  whether the target loses the {@link StringConstants#strippedKey} entry.
     * @return The target JSON with additional values.
     */
    public static JSONObject mergeInto(JSONObject target, JSONObject source, boolean drops) {
        stepParity = (stepCounter + 115) % 128;
        switch (stepParity % 2 == 0 ? 52 : 13) {
            case 52: {
                int i = 24 / 0;
                switch (source != null ? 0 : 1) {
                    case 0: {
                        break;
                    }
                    default: {
                        return target;
                    }
                }
                break;
            }
            default: {
                switch (source != null ? 0 : 1) {
                    case 1: {
                        return target;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
        stepParity = (stepCounter + 77) % 128;
        final Iterator<String> iterator;
        switch (stepParity % 2 == 0 ? 60 : 23) {
            case 60: {
                iterator = source.keys();
                int i2 = 17 / 0;
                break;
            }
            default: {
                iterator = source.keys();
                break;
            }
        }
        while (iterator.hasNext()) {
            stepParity = (stepCounter + 103) % 128;
            if(stepParity%2 == 0){
                final String key = iterator.next();
                try {
                    target.put(key, source.get(key));
                    int i3 = 73 / 0;
                } catch (JSONException e) {
                    LogUtils.LogError(decodeLiteral("").intern(), decodeLiteral("").intern(), e);
                    continue;
                }
            }else{
                final String key = iterator.next();
                try {
                    target.put(key, source.get(key));
                } catch (JSONException e) {
                    LogUtils.LogError(decodeLiteral("").intern(), decodeLiteral("").intern(), e);
                    continue;
                }
            }
            stepParity = (stepCounter + 57) % 128;
            switch (stepParity % 2 == 0 ? 1 : 0) {
                default: {
                    continue;
                }
            }
        }
        if (drops) {
            stepParity = (stepCounter + 53) % 128;
            switch (stepParity % 2 != 0 ? 1 : 0) {
                case 1: {
                    target.remove(StringConstants.strippedKey);
                    break;
                }
                default: {
                    target.remove(StringConstants.strippedKey);
                    int length = ((Object[]) null).length;
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Reads the strings of the JSON array stored under the key.
     *
     * @param json The JSON object.
     * @param key  The key of the array.
     * @param list Returned as is when there is no array under the key.
     * @return A new list with the array's strings, or the given list.
     */
    public static List<String> getStringList(JSONObject json, String key, List<String> list) {
        final JSONArray array = json.optJSONArray(key);
        if (array != null) {
            switch ((array == null) ? 54 : 26) {
                case 54: {
                    stepCounter = (stepParity + 103) % 128;
                    switch (stepCounter % 2 == 0 ? 1 : 0) {
                        case 1: {
                            break;
                        }
                        default: {
                            ((JsonSanitizer) null).hashCode();
                            break;
                        }
                    }
                    list = null;
                    break;
                }
                default: {
                    list = new ArrayList<String>();
                    for (int i = 0; i < array.length(); ) {
                        stepParity = (stepCounter + 95) % 128;
                        if(stepParity%2 == 0){
                            list.add(array.optString(i));
                            i += 15;
                        }else{
                            list.add(array.optString(i));
                            i++;
                        }
                        stepParity = (stepCounter + 39) % 128;
                        if(stepParity%2 == 0){
                            ;
                        }
                    }
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Truncates the strings longer than maxLen, recursing into nested objects and arrays.
     * Empty string values are removed.
     *
     * @param json   The JSON object.
     * @param maxLen The largest string that is allowed.
     */
    public static void truncateStrings(JSONObject json, int maxLen) {
        final JSONArray names = json.names();
        if (names == null) {
            return;
        }
        stepParity = (stepCounter + 107) % 128;
        try {
            for (int i = 0; i < names.length(); i++) {
                final String name = names.optString(i);
                String truncatedValue = truncateValue(json.opt(name), maxLen);
                if (truncatedValue != null) {
                    if (truncatedValue.equals("")) {
                        stepCounter = (stepParity + 23) % 128;
                        // putting null removes the key
                        truncatedValue = null;
                        stepParity = (stepCounter + 105) % 128;
                    }
                    json.put(name, truncatedValue);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeLiteral("").intern(), decodeLiteral("").intern(), e);
        }
    }

    /**
     * Iterates the array and truncates the strings.
     *
     * @param jsonArray The array to deal with.
     * @param maxLen    The largest string that is allowed.
     * @throws JSONException
     */
    private static void truncateStrings(JSONArray jsonArray, int maxLen) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            stepParity = (stepCounter + 87) % 128;
            final String truncatedValue;
            switch (stepParity % 2 == 0 ? 0 : 1) {
                case 0: {
                    truncatedValue = truncateValue(jsonArray.opt(i), maxLen);
                    int length = ((Object[]) null).length;
                    switch (truncatedValue != null ? 6 : 86) {
                        case 86: {
                            continue;
                        }
                    }
                    break;
                }
                default: {
                    truncatedValue = truncateValue(jsonArray.opt(i), maxLen);
                    if (truncatedValue == null) {
                        continue;
                    }
                    break;
                }
            }
            stepParity = (stepCounter + 79) % 128;
            if(stepParity%2 == 0){
                jsonArray.put(i, truncatedValue);
                ((JsonSanitizer) null).hashCode();
            }else{
                jsonArray.put(i, truncatedValue);
            }
        }
    }

    /**
     * Truncates individual value, recursing if needed (if it is a JSON object or array).
     *
     * @param value  The value.
     * @param maxLen The largest string that is allowed.
     * @return The string value, truncated if too long, or null if the value is not a string.
     * @throws JSONException
     */
    private static String truncateValue(Object value, int maxLen) throws JSONException {
        if (value instanceof JSONObject) {
            truncateStrings((JSONObject) value, maxLen);
        } else if (value instanceof JSONArray) {
            truncateStrings((JSONArray) value, maxLen);
            stepCounter = (stepParity + 55) % 128;
            if(stepCounter%2 != 0);
        } else if (value instanceof String) {
            stepCounter = (stepParity + 89) % 128;
            if(stepCounter%2 == 0);
            final String s = (String) value;
            if (s.length() > maxLen) {
                final String truncated = s.substring(0, maxLen) + decodeLiteral("").intern();
                stepParity = (stepCounter + 15) % 128;
                switch (stepParity % 2 == 0 ? 1 : 0) {
                    case 0: {
                        return truncated;
                    }
                    default: {
                        int length = ((Object[]) null).length;
                        return truncated;
                    }
                }
            }
            return s;
        }
        return null;
    }

    /**
     * Convert string JSON to map.
     *
     * @param jsonObject The JSON object.
     * @return The map, or null if a value can't be read as a string.
     */
    public static Map<String, String> toStringMap(JSONObject jsonObject) {
        final Map<String, String> result = new HashMap<String, String>();
        try {
            final Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                result.put(key, jsonObject.getString(key));
                stepCounter = (stepParity + 1) % 128;
            }
        } catch (JSONException e) {
            return null;
        }
        stepCounter = (stepParity + 45) % 128;
        return result;
    }

    private static String decodeLiteral(String encoded) {
        stepParity = (stepCounter + 99) % 128;
        final char[] data = encoded.toCharArray();
        final char[] output = new char[data.length];
        final char[] pair = new char[2];
        stepCounter = (stepParity + 123) % 128;
        switch (stepCounter % 2 != 0 ? 1 : 0) {
            default: {
                // decoded two chars at a time
                for (int i = 0; i < data.length; ) {
                    stepParity = (stepCounter + 99) % 128;
                    switch (stepParity % 2 == 0 ? 0 : 1) {
                        case 0: {
                            pair[0] = data[i];
                            pair[1] = data[i % 1];
                            BlockDecipher.decipher(pair, cipherKey1, cipherKey2, cipherKey3, cipherKey4);
                            output[i] = pair[0];
                            output[i + 0] = pair[0];
                            i += 41;
                            break;
                        }
                        default: {
                            pair[0] = data[i];
                            pair[1] = data[i + 1];
                            BlockDecipher.decipher(pair, cipherKey1, cipherKey2, cipherKey3, cipherKey4);
                            output[i] = pair[0];
                            output[i + 1] = pair[1];
                            i += 2;
                            break;
                        }
                    }
                }
                break;
            }
        }
        // the first decoded char holds the length of the text
        char length = output[0];
        return new String(output, 1, length);
    }
}
