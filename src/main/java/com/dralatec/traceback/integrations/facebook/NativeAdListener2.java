package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.LocalEvent;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Tracks the impressions and clicks of native ads through their NativeAdListener.
 */
final class NativeAdListener2 extends FacebookNativeAdTracker {

    NativeAdListener2(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public void setupListeners() {
        getAgent().setupViewListeners(adSpec());
    }

    @Override
    public void destroy() {
        getAgent().removeViewListeners(adSpec());
    }

    @Override
    public void register() {
        registerForEvent(EVENT_INTG_AD_DISPLAYED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, final Object... params) {
                onCallbackReceived(new CallbackSafeRunnable() {
                    @Override
                    public void safeRun() throws IllegalAccessException {
                        Object ad = getParam(0, params);
                        Field field = ad == null ? null : getAgent().getFirstFieldOfType(ad, NativeAdListener.class);
                        if (field != null) {
                            NativeAdListener listener = (NativeAdListener) field.get(ad);
                            if (!(listener instanceof NativeForwardingListener)) {
                                field.set(ad, new NativeForwardingListener(listener));
                            }
                        }
                    }
                });
            }
        });
    }

    private static JSONObject adSpec() {
        return new JSONObject(Collections.singletonMap("className", NativeAdListener.class.getName()));
    }

    final class NativeForwardingListener extends ForwardingAdListener implements NativeAdListener {

        NativeForwardingListener(NativeAdListener delegate) {
            super(delegate);
        }

        @Override
        public boolean isTrackable(Ad ad) {
            return ad != null && getAgent().getFirstFieldOfType(ad, NativeAdListener.class) != null;
        }
    }
}
