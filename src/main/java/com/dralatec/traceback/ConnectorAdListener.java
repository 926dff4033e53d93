/*
 * Gives each ad integration a handle on its DralatecConnector: event registration and sending pass
 * straight to the connector, which passes them on to the agent. Subclasses supply register,
 * setupListeners and destroy, and DralatecConnector.addAdListener calls register and then
 * setupListeners as soon as a listener is added. Callback work can run inline or be queued on the
 * main looper through onCallbackReceived.
 */
package com.dralatec.traceback;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Base of a connector's integrations: each registers for the agent's events and sends its own.
 */
public abstract class ConnectorAdListener {
    public static final String EVENT_AD_DISPLAYED = "ad_displayed";
    public static final String EVENT_AD_CLICKED = "ad_clicked";
    public static final String EVENT_AD_CLOSED = "ad_closed";
    public static final String EVENT_BROWSER_DISPLAYED = "browser_displayed";
    public static final String EVENT_BROWSER_CLOSED = "browser_closed";
    public static final String EVENT_IMP_EXTRA = "imp_extra";
    public static final String EVENT_VIDEO_STARTED = "video_started";
    public static final String EVENT_VIDEO_COMPLETED = "video_completed";
    public static final String EVENT_VIDEO_SKIPPED = "video_skipped";
    public static final String EVENT_INTG_AD_DISPLAYED = "intg_ad_displayed";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = "intg_ad_displayed_extra";
    public static final String EVENT_INTG_AD_CLICKED = "intg_ad_clicked";
    public static final String EVENT_INTG_AD_CLOSED = "intg_ad_closed";
    public static final String EVENT_KEY_AD_HASH = "ad_hash";
    public static final String EVENT_KEY_AD_TYPE = "ad_type";
    public static final String EVENT_KEY_ADVERTISER_ID = "advertiser_id";
    public static final String EVENT_KEY_CLICK_SOURCE = "click_source";
    public static final String EVENT_KEY_CLICK_URL = "click_url";
    public static final String EVENT_KEY_DESTINATION_URL = "destination_url";
    public static final String EVENT_KEY_FINAL_URL = "final_url";
    public static final String EVENT_KEY_IMP_EXTRA_SOURCE = "imp_extra_source";
    public static final String EVENT_KEY_INTEGRATION = "integration";
    public static final String EVENT_KEY_IV = "iv";
    public static final String EVENT_KEY_SIV = "siv";
    public static final String EVENT_KEY_TIMESTAMP = "timestamp";

    private final DralatecConnector connector;

    public ConnectorAdListener(DralatecConnector connector) {
        this.connector = connector;
    }

    public abstract void setupListeners();

    public abstract void register();

    public abstract void destroy();

    /**
     * Returns the connector, the same object as getConnector, not the IAgent.
     */
    public DralatecConnector getAgent() {
        return connector;
    }

    public DralatecConnector getConnector() {
        return connector;
    }

    public void registerForEvent(String event, LocalEvent listener) {
        connector.registerForEvent(event, listener);
    }

    public void sendEvent(String event, JSONObject data) {
        connector.sendEvent(event, data);
    }

    /**
     * A Handler on the main looper queues the runnable, so it runs on the main thread after work
     * already queued there, even when called from the main thread.
     */
    public void postOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Runs the runnable at once on the calling thread.
     */
    public void onCallbackReceived(Runnable runnable) {
        onCallbackReceived(runnable, false);
    }

    /**
     * Runs the callback's work now, or on the main thread after the callbacks under way.
     */
    public void onCallbackReceived(Runnable runnable, boolean later) {
        if (later) {
            postOnMainThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * An index past the end gives null, e.g. index 2 of a two-element array; a negative index
     * throws ArrayIndexOutOfBoundsException, and null params throw NullPointerException.
     */
    public Object getParam(int index, Object[] params) {
        return index < params.length ? params[index] : null;
    }

    public String getWebViewJs() {
        return connector.getWebViewJs();
    }
}
