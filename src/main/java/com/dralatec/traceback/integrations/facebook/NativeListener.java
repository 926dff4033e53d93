/*
 * Plugs NativeAdListener into FacebookNativeAdTracker: the listener is found as the first
 * NativeAdListener-typed field, and the forwarding wrapper is itself a NativeAdListener.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;

/**
 * Tracks the impressions and clicks of the ads whose listener is a NativeAdListener.
 */
final class NativeListener extends FacebookNativeAdTracker {

    NativeListener(DralatecConnector connector) {
        super(connector);
    }

    @Override
    Class<?> getAdClass() {
        return NativeAdListener.class;
    }

    @Override
    Field listenerField(Object ad) {
        return getAgent().getFirstFieldOfType(ad, NativeAdListener.class);
    }

    @Override
    ForwardingAdListener forward(AdListener listener) {
        // The listener must be a NativeAdListener, or the cast throws ClassCastException.
        return new NativeForwardingListener((NativeAdListener) listener);
    }

    /**
     * As an inner class it uses the enclosing tracker's listenerField; implementing
     * NativeAdListener lets it stand wherever one is expected.
     */
    final class NativeForwardingListener extends ForwardingAdListener implements NativeAdListener {

        NativeForwardingListener(NativeAdListener delegate) {
            super(delegate);
        }

        @Override
        public boolean isTrackable(Ad ad) {
            // An ad counts only when it is non-null and holds a NativeAdListener field.
            return ad != null && listenerField(ad) != null;
        }
    }
}
