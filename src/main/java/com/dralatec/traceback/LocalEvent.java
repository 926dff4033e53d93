package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * Receives an event that an integration registered for.
 */
public interface LocalEvent {
    void onEvent(JSONObject data, Object... params);
}
