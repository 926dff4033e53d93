package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.LocalEvent;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Tracks the impressions and clicks of banner ads through their AdListener.
 */
final class BannerListener extends FacebookNativeAdTracker {

    BannerListener(DralatecConnector connector) {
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
                        if (ad instanceof AdView) {
                            Field field = getAgent().getFirstFieldOfType(ad, AdListener.class);
                            AdListener listener = (AdListener) field.get(ad);
                            if (!(listener instanceof ForwardingAdListener)) {
                                field.set(ad, new ForwardingAdListener(listener) {
                                    @Override
                                    public boolean isTrackable(Ad ad) {
                                        return ad instanceof AdView;
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    private static JSONObject adSpec() {
        return new JSONObject(Collections.singletonMap("className", AdView.class.getName()));
    }
}
