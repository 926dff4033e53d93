/*
 * Plugs AdView into FacebookNativeAdTracker: the ad class is AdView, its listener is the first
 * AdListener-typed field, and the forwarding listener counts an ad as trackable only when it is an
 * AdView.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;

/**
 * Tracks the impressions and clicks of banner ads through the AdListener of their AdView.
 */
final class BannerListener extends FacebookNativeAdTracker {

    BannerListener(DralatecConnector connector) {
        super(connector);
    }

    @Override
    Class<?> getAdClass() {
        return AdView.class;
    }

    @Override
    Field listenerField(Object ad) {
        // Any other object gives null without any reflection being tried.
        return ad instanceof AdView ? getAgent().getFirstFieldOfType(ad, AdListener.class) : null;
    }

    @Override
    ForwardingAdListener forward(AdListener listener) {
        return new ForwardingAdListener(listener) {
            @Override
            public boolean isTrackable(Ad ad) {
                return ad instanceof AdView;
            }
        };
    }
}
