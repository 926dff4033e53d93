/*
 * Hooks tracking into Facebook native ads. register waits for a displayed-ad event, finds the ad's
 * listener field through the subclass and swaps in a ForwardingAdListener that passes every
 * callback on to the old listener. On impressions and clicks the forwarder builds ad data keyed by
 * a hex hash of the ad. buildClickData adds the destination URL, found by searching the ad's
 * fields for a matching Uri, and caches the result in jsonByKey so a later click for the same hash
 * can reuse it. setupListeners and destroy hand the agent equal specs naming getAdClass, so the
 * second undoes the first.
 */
package com.dralatec.traceback.integrations.facebook;

import android.net.Uri;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * This is a base-class for Facebook-Ad tracking integrations.
 */
abstract class FacebookNativeAdTracker extends FacebookEventListener {

    FacebookNativeAdTracker(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Builds & returns ad-data including the ad's destination url, and caches it.
     * @param ad the ad whose data should be built.
     * @return the ad-data, or null if the ad has no destination url.
     */
    final JSONObject buildClickData(Ad ad) {
        JSONObject adData = buildAdData(ad);
        // The old entry for this hash is dropped first, so when the ad has no destination URL the
        // method returns null and leaves nothing cached for it; stale click data can't outlive a
        // failed lookup.
        jsonByKey.remove(adData.optString(EVENT_KEY_AD_HASH));

        String destinationUrl = getDestinationUrl(ad);
        if (destinationUrl == null) return null;
        try {
            adData.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
            // Only URLs that start with the decoded prefix carry a final URL: one of their query
            // parameters is read and URL-decoded with the named charset, and a missing parameter
            // or bad encoding falls into the catch below.
            if (destinationUrl.startsWith(decodeLookup(17, 0, '\0').intern())) {
                adData.put(EVENT_KEY_FINAL_URL, URLDecoder.decode(
                    getAgent().getQueryParameter(destinationUrl, decodeLookup(
                        4, 17, '\0').intern()), decodeLookup(5, 21, '\0').intern()));
            }
        } catch (Exception e) {
            // A failure here is reported but not fatal: adData keeps whatever was put before the
            // throw and is still cached and returned.
            getAgent().sendErrorForIntegration(
                decodeLookup(33, 26, '\0').intern(),
                decodeLookup(28, 59, '\0').intern(),
                decodeLookup(8, 87, '\0').intern(), e);
        }

        // cache the data we got in this call to buildAdData
        jsonByKey.put(adData.optString(EVENT_KEY_AD_HASH), adData);

        return adData;
    }

    /**
     * Returns the string of the Uri field found from ad through fields named by getUriFieldNames
     * whose value begins with the decoded prefix; null when ad is null, nothing matches or the
     * search throws.
     */
    private String getDestinationUrl(Ad ad) {
        try {
            if (ad == null) return null;

            // Find the uri field within the object tree of ad
            ObjectField uriField =  getAgent().getObjectField(
                ad, new ObjectFieldChecker() {
                @Override
                public boolean check(ObjectField field) throws UnsupportedEncodingException {
                    // Fields of any other type never match, and a null Uri value is rejected
                    // before toString is called.
                    if (field.getField().getType().equals(Uri.class)) {
                        Uri uri = (Uri) field.getValue();
                        return uri != null && uri
                            .toString()
                            .startsWith(decodeString(
                                null, 127, null, "")
                                .intern());
                    }
                    return false;
                }
            }, new FieldGetter() {
                @Override
                public Field[] get(Object obj) {
                    return getAgent().getFields(obj, true);
                }
            }, getUriFieldNames(), 3);
            // The checker accepted only non-null Uri values, so the cast below holds for the
            // matched field.
            if (uriField == null) return null;

            // If this ad indeed has a uri, return the uri string
            // Otherwise return null
            return ((Uri)uriField.getValue()).toString();
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                decodeLookup(33, 26, '\0').intern(),
                decodeLookup(19, 95, '\u32c3').intern(),
                decodeLookup(8, 87, '\0').intern(), e);
        }
        return null;
    }

    private JSONObject buildAdData(Ad ad) {
        JSONObject adData = new JSONObject();
        try {
            // The hash is the ad's hashCode in hex, e.g. 255 becomes "ff"; it is the key into
            // jsonByKey, so data cached at impression time is found again at click time only if
            // the ad's hashCode is unchanged.
            adData.put(EVENT_KEY_AD_HASH, Integer.toHexString(ad.hashCode()));
            adData.put(decodeLookup(4, 114, '\0').intern(), ad.getClass().getSimpleName());
        } catch (Exception e) {
            // On failure the partly filled object is still returned, so callers may get data
            // without a hash.
            getAgent().sendErrorForIntegration(
                decodeLookup(33, 26, '\0').intern(),
                decodeLookup(29, 118, '\ubbd9').intern(),
                decodeLookup(8, 87, '\0').intern(), e);
        }
        return adData;
    }

    /**
     * @return the list of ad-containing-field names that will be used to traverse the object tree.
     */
    static List<String> getUriFieldNames() {
        // Arrays.asList gives a fixed-size list holding this single name.
        return Arrays.asList(decodeLookup(17, 147, '\0').intern());
    }

    /**
     * Sends a displayed-event for {@code ad}, enriched with its click data.
     */
    static void trackImpression(FacebookNativeAdTracker tracker, Ad ad) {
        // Impression data is the base ad data merged with click data; buildClickData also
        // refreshes the cached entry that onAdClicked reads later, and returns null when the ad
        // has no destination URL.
        JSONObject adData = tracker.buildAdData(ad);
        tracker.getAgent().copyJSONEntries(adData, tracker.buildClickData(ad));
        tracker.sendEvent(EVENT_AD_DISPLAYED, tracker.fillEventJson(
                adData, Advertising.AdType.NATIVE, ad.getPlacementId()));
    }

    /**
     * Hands the agent the spec that names the class of the tracker's ads.
     */
    @Override
    public void setupListeners() {
        getAgent().setupViewListeners(buildAdSpec());
    }

    @Override
    public void destroy() {
        getAgent().removeViewListeners(buildAdSpec());
    }

    private JSONObject buildAdSpec() {
        // Each call builds a fresh spec from getAdClass, so setupListeners and destroy hand the
        // agent equal specs.
        return new JSONObject(Collections.singletonMap("className", getAdClass().getName()));
    }

    /**
     * @return the class that the spec for the agent names.
     */
    abstract Class<?> getAdClass();

    /**
     * Registers for displayed ads and puts a forwarder around the listener of each ad of the
     * tracker's kind, unless one is there already.
     */
    @Override
    public void register() {
        registerForEvent(EVENT_INTG_AD_DISPLAYED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, final Object... params) {
                onCallbackReceived(new CallbackSafeRunnable() {
                    @Override
                    public void safeRun() throws IllegalAccessException {
                        // The event's first parameter is the ad; an ad that listenerField doesn't
                        // recognise yields null and is left alone.
                        Object ad = getParam(0, params);
                        Field field = ad == null ? null : listenerField(ad);
                        // Skipping ads whose listener is already a forwarder keeps repeated
                        // displayed events from stacking wrappers, which would send each click and
                        // impression once per layer. A null listener is wrapped too; the forwarder
                        // then only tracks.
                        if (field != null && !(field.get(ad) instanceof ForwardingAdListener)) {
                            field.set(ad, forward((AdListener) field.get(ad)));
                        }
                    }
                });
            }
        });
    }

    /**
     * @return the field in which an ad of the tracker's kind keeps its listener, or null for other ads.
     */
    abstract Field listenerField(Object ad);

    /**
     * @return the tracker's forwarder around the listener.
     */
    abstract ForwardingAdListener forward(AdListener listener);

    abstract class ForwardingAdListener implements AdListener {

        /**
         * May be null when the ad had no listener; each callback checks before forwarding.
         */
        AdListener delegate;
        /**
         * The last ad this forwarder tracked an impression for, held weakly so the forwarder
         * doesn't keep ads alive; ImpressionRunnable compares it by identity to skip repeats.
         */
        WeakReference<Ad> lastAd;

        ForwardingAdListener(AdListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(final Ad ad) {
            final ForwardingAdListener forwarder = this;
            // Tracking is queued before the app's own listener gets the click. Cached click data
            // is merged in by hash only if an impression was tracked earlier for an ad with the
            // same hash.
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    FacebookNativeAdTracker tracker = forwarder.tracker();
                    JSONObject adData = tracker.buildAdData(ad);
                    tracker.getAgent().copyJSONEntries(adData, tracker.jsonByKey.get(
                        adData.optString(EVENT_KEY_AD_HASH)));
                    tracker.sendEvent(EVENT_AD_CLICKED, tracker.fillEventJson(
                        adData, Advertising.AdType.NATIVE, ad.getPlacementId()));
                }
            }, true);
            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Impression tracking goes through ImpressionRunnable, which checks isTrackable and
            // lastAd before sending anything.
            onCallbackReceived(new ImpressionRunnable(this, ad));
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        /**
         * Decides whether ImpressionRunnable tracks the ad or reports an integration error
         * instead.
         */
        public abstract boolean isTrackable(Ad ad);

        final FacebookNativeAdTracker tracker() {
            // Lets ImpressionRunnable, which holds only the forwarder, reach the enclosing
            // tracker.
            return FacebookNativeAdTracker.this;
        }
    }
        private static char[] charTable = new char[] {
        };
    private static long seed = 2057699576657441456L;

    private static char[] uriCharTable = new char[] {
    };
    private static boolean uriFromBytes = true;
    private static boolean uriFromChars = true;
    private static int uriKey = 172;

    // XOR-decodes length chars of charTable, beginning at start
    private static String decodeLookup(int length, int start, char ivKey) {
        char[] res = new char[length];

        for (int i = 0; i < length; i++) {
            // Each output char is the table char XOR i*seed XOR ivKey, truncated to 16 bits; e.g.
            // length 4 from start 17 reads charTable[17] to charTable[20].
            res[i] = (char) (charTable[start + i] ^ i * seed ^ ivKey);
        }

        return new String(res);
    }

    // Maps the given codes, read back to front, through uriCharTable
    private static String decodeString(int[] codes, int offset, String chars, String bytes)
            throws UnsupportedEncodingException {
        byte[] byteData = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
        char[] charData = chars != null ? chars.toCharArray() : null;
        char[] table = uriCharTable;
        int key = uriKey;
        char[] res;
        // uriFromBytes is checked first, then uriFromChars; codes is read only when both are
        // false.
        if (uriFromBytes) {
            int length = byteData.length;
            res = new char[length];
            for (int i = 0; i < length; i++) {
                // Bytes are read last to first, shifted by offset into the table, and key is
                // subtracted; for bytes b0 b1, res[0] comes from b1. Java bytes are signed, so a
                // byte above 127 indexes below offset.
                res[i] = (char) (table[byteData[length - 1 - i] + offset] - key);
            }
        } else if (uriFromChars) {
            int length = charData.length;
            res = new char[length];
            for (int i = 0; i < length; i++) {
                // The char and code paths subtract offset from each value instead of adding it.
                res[i] = (char) (table[charData[length - 1 - i] - offset] - key);
            }
        } else {
            int length = codes.length;
            res = new char[length];
            for (int i = 0; i < length; i++) {
                res[i] = (char) (table[codes[length - 1 - i] - offset] - key);
            }
        }
        return new String(res);
    }
}
