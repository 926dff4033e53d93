/*
 * Checks JsonSanitizer's copying, merging, list reading, string trimming and map conversion on
 * small objects parsed from text. Several checks compare toString output, which relies on org.json
 * keeping keys in insertion order, as Android's implementation does under Robolectric.
 */
package com.dralatec.traceback.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonSanitizerTest {

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void copiesAreEqualAndOnlyTheDroppingCopyLosesTheStrippedKey() throws Exception {
        JSONObject original = json("{\"a\":1,\"nested\":{\"b\":\"x\"},\"strippedKey\":\"secret\"}");

        // sanitize returns a different object whose text equals the original's, with the stripped
        // key still in it.
        JSONObject sanitized = JsonSanitizer.sanitize(original);
        assertNotSame(original, sanitized);
        assertEquals(original.toString(), sanitized.toString());
        assertEquals(original.toString(), JsonSanitizer.copyJson(original, false).toString());

        // With dropping on, the copy lacks the stripped key but keeps nested values, and the
        // original keeps its key, so dropping touches only the copy.
        JSONObject dropped = JsonSanitizer.copyJson(original, true);
        assertFalse(dropped.has(StringConstants.strippedKey));
        assertEquals("x", dropped.getJSONObject("nested").getString("b"));
        assertTrue(original.has(StringConstants.strippedKey));

        // A null source gives an empty object, not null or an exception.
        assertEquals(0, JsonSanitizer.copyJson(null, true).length());
    }

    @Test
    public void mergeAddsTheSourceEntriesToTheTarget() throws Exception {
        JSONObject target = json("{\"a\":1,\"b\":\"old\"}");
        // merge writes into the target itself and returns it; a key already there is overwritten,
        // so "old" becomes "new", while keys found only in the target stay.
        JSONObject merged = JsonSanitizer.merge(target, json("{\"b\":\"new\",\"c\":[1,2]}"));

        assertSame(target, merged);
        assertEquals(1, merged.getInt("a"));
        assertEquals("new", merged.getString("b"));
        assertEquals(2, merged.getJSONArray("c").length());
    }

    @Test
    public void mergeIntoDropsTheStrippedKeyAndIgnoresANullSource() throws Exception {
        JSONObject target = json("{\"strippedKey\":1}");
        // Dropping also removes the stripped key that was already in the target, leaving only the
        // merged d entry.
        JsonSanitizer.mergeInto(target, json("{\"d\":true}"), true);
        assertEquals("{\"d\":true}", target.toString());

        JSONObject untouched = json("{\"e\":5,\"strippedKey\":1}");
        // With a null source the same target comes back and nothing is dropped, so its stripped
        // key survives.
        assertSame(untouched, JsonSanitizer.mergeInto(untouched, null, true));
        assertEquals("{\"e\":5,\"strippedKey\":1}", untouched.toString());
    }

    @Test
    public void getStringListReadsTheArrayOrGivesBackTheList() throws Exception {
        JSONObject holder = json("{\"names\":[\"x\",\"y\",\"z\"]}");
        List<String> fallback = Collections.singletonList("fallback");

        assertEquals(Arrays.asList("x", "y", "z"), JsonSanitizer.getStringList(holder, "names", fallback));
        // A missing key returns the fallback instance itself, not a copy.
        assertSame(fallback, JsonSanitizer.getStringList(holder, "missing", fallback));
    }

    @Test
    public void truncateStringsKeepsShortStringsAndRemovesEmptyOnes() throws Exception {
        JSONObject record = json("{\"s\":\"abc\",\"empty\":\"\",\"n\":4,"
                + "\"inner\":{\"t\":\"de\",\"blank\":\"\"},\"list\":[\"f\",{\"u\":\"g\",\"gone\":\"\"}]}");

        // With a limit of 3 the three-character abc stays whole; empty strings go at every depth,
        // inside nested objects and objects within arrays, while the number is untouched.
        JsonSanitizer.truncateStrings(record, 3);

        assertEquals(json("{\"s\":\"abc\",\"n\":4,\"inner\":{\"t\":\"de\"},\"list\":[\"f\",{\"u\":\"g\"}]}").toString(),
                record.toString());
    }

    @Test
    public void toStringMapReadsEveryValueAsAString() throws Exception {
        // Each value comes back as its text: the number 2 as "2" and the boolean as "true".
        Map<String, String> map = JsonSanitizer.toStringMap(json("{\"a\":\"x\",\"b\":2,\"c\":true}"));

        assertEquals(3, map.size());
        assertEquals("x", map.get("a"));
        assertEquals("2", map.get("b"));
        assertEquals("true", map.get("c"));
    }
}
