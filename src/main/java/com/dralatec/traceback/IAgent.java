/*
 * The calls a DralatecConnector forwards to its agent: listener setup and removal, event
 * registration and sending, and field lookup.
 */
package com.dralatec.traceback;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * The agent that loads a connector and hands itself in.
 */
public interface IAgent {
    /**
     * ListenerConfig.forEnvironment maps true to PRODUCTION, whose extra listeners are off.
     */
    boolean isProde();

    Field getFirstFieldOfType(Object obj, Class<?> type);

    void setupActivityListener(JSONObject spec);

    void removeActivityListener(JSONObject spec);

    void setupViewListeners(JSONObject spec);

    void removeViewListeners(JSONObject spec);

    void registerForEvent(String event, LocalEvent listener);

    void sendEvent(String event, JSONObject data);
}
