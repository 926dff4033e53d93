/*
 * Checks KeevaStore's per-key and pattern operations on one store built from the Robolectric
 * application, where the % in a query such as events.% stands for any rest of the key.
 */
package com.dralatec.traceback.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeevaStoreTest {

    @Test
    public void storesFindsAndRemovesEntriesByKeyAndByPrefix() {
        KeevaStore store = new KeevaStore(RuntimeEnvironment.getApplication(), "secret", "salt");
        store.putForKey("events.1", "one");
        store.putForKey("events.2", "two");
        store.putForKey("events.3", "three");
        store.putForKey("prefs.a", "alpha");
        // Writing events.2 again replaces its value instead of adding an entry, so the events
        // count below stays 3.
        store.putForKey("events.2", "second");

        assertEquals("second", store.getForKey("events.2"));
        assertEquals(3, store.countForQuery("events.%"));
        assertEquals(1, store.countForQuery("prefs.%"));

        Map<String, String> events = store.getForQuery("events.%");
        assertEquals(3, events.size());
        assertEquals("three", events.get("events.3"));

        // The assertion expects the two lowest keys, events.1 and events.2, not just any two of
        // the three.
        Map<String, String> firstTwo = store.getForQueryLimit("events.%", 2);
        assertEquals(2, firstTwo.size());
        assertTrue(firstTwo.containsKey("events.1") && firstTwo.containsKey("events.2"));

        // Removing one key leaves the other events and the prefs entry in place, so the count
        // drops from 3 to 2.
        store.removeForKey("events.1");
        assertNull(store.getForKey("events.1"));
        assertEquals(2, store.countForQuery("events.%"));
        assertEquals("alpha", store.getForQuery("prefs.%").get("prefs.a"));
    }
}
