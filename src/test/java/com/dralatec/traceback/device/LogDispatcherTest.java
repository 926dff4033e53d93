/*
 * Checks how LogDispatcher's static entry points reach the LogListener given to setListener: which
 * arguments arrive, whether an event is flagged as debug, and when nothing is delivered.
 */
package com.dralatec.traceback.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogDispatcherTest {

    /**
     * Both lists are instance fields, and JUnit makes a new instance for each test, so every test
     * starts with them empty.
     */
    private final List<Object[]> events = new ArrayList<>();
    private final List<Object[]> messages = new ArrayList<>();
    private final LogListener listener = new LogListener() {
        @Override
        public void onLogEvent(String tag, String header, String location, String stackTrace, JSONObject data, boolean isDebug) {
            events.add(new Object[]{tag, header, location, stackTrace, data, isDebug});
        }

        @Override
        public void onLogMessage(String tag, String header, String location, String message) {
            messages.add(new Object[]{tag, header, location, message});
        }
    };

    @Before
    public void setUp() {
        // setListener is static, so each test installs this instance's listener before logging.
        LogDispatcher.setListener(listener);
    }

    @Test
    public void logDebugHandsTheEventAndItsStackTraceToTheListener() {
        // The throwable arrives as stack-trace text naming its class and message; no data goes
        // with it and the debug flag arrives false.
        LogDispatcher.logDebug("Tag", "Header", "File.java", new IllegalStateException("broken"));

        assertEquals(1, events.size());
        Object[] event = events.get(0);
        assertEquals("Tag", event[0]);
        assertEquals("Header", event[1]);
        assertEquals("File.java", event[2]);
        assertTrue(((String) event[3]).contains("IllegalStateException: broken"));
        assertNull(event[4]);
        assertFalse((Boolean) event[5]);
    }

    @Test
    public void logDebugWithJsonHandsItsJsonToTheListenerAsADebugMessage() throws Exception {
        JSONObject data = new JSONObject("{\"level\":2}");
        // A null throwable is accepted here; the same JSONObject instance is passed on and the
        // event is flagged as debug.
        LogDispatcher.logDebugWithJson("Tag", "Header", "File.java", null, data);

        assertEquals(1, events.size());
        assertEquals("File.java", events.get(0)[2]);
        assertSame(data, events.get(0)[4]);
        assertTrue((Boolean) events.get(0)[5]);
    }

    @Test
    public void logMessageWithoutALocationLogsNothing() {
        // An empty location is enough for the message to be dropped, so neither callback runs.
        LogDispatcher.logMessage("Tag", "Header", "", "message");

        assertTrue(messages.isEmpty());
        assertTrue(events.isEmpty());
    }
}
