/*
 * Installed through LogDispatcher.setListener; Example's implementation prints both kinds of call.
 */
package com.dralatec.traceback.device;

import org.json.JSONObject;

/**
 * Receives what {@link LogDispatcher} logs.
 */
public interface LogListener {
    void onLogEvent(String tag, String header, String location, String stackTrace, JSONObject data, boolean isDebug);

    void onLogMessage(String tag, String header, String location, String message);
}
