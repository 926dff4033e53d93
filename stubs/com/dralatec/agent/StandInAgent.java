/*
 * Stand-in for the agent that loads connectors (the plug-in's host, not rebuilt here):
 * it keeps the listener specs and event listeners that a connector hands it, and keeps
 * the events that the connector sends.
 */
package com.dralatec.agent;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.LocalEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class StandInAgent implements IAgent {
    private final boolean prode;
    public final List<String> activitySpecs = new ArrayList<>();
    public final List<String> viewSpecs = new ArrayList<>();
    public final Map<String, List<LocalEvent>> eventListeners = new HashMap<>();
    public final List<String> sentEvents = new ArrayList<>();

    public StandInAgent(boolean prode) {
        this.prode = prode;
    }

    @Override
    public boolean isProde() {
        return prode;
    }

    @Override
    public Field getFirstFieldOfType(Object obj, Class<?> type) {
        for (Class<?> owner = obj instanceof Class ? (Class<?>) obj : obj.getClass(); owner != null; owner = owner.getSuperclass()) {
            for (Field field : owner.getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    @Override
    public void setupActivityListener(JSONObject spec) {
        activitySpecs.add(spec.toString());
    }

    @Override
    public void removeActivityListener(JSONObject spec) {
        activitySpecs.remove(spec.toString());
    }

    @Override
    public void setupViewListeners(JSONObject spec) {
        viewSpecs.add(spec.toString());
    }

    @Override
    public void removeViewListeners(JSONObject spec) {
        viewSpecs.remove(spec.toString());
    }

    @Override
    public void registerForEvent(String event, LocalEvent listener) {
        List<LocalEvent> listeners = eventListeners.get(event);
        if (listeners == null) {
            listeners = new ArrayList<>();
            eventListeners.put(event, listeners);
        }
        listeners.add(listener);
    }

    @Override
    public void sendEvent(String event, JSONObject data) {
        sentEvents.add(event + " " + data);
    }
}
