package com.dralatec.traceback.integrations.facebook;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Integration for tracking Facebook Banner Ads
 */
final class FacebookBannerIntegration extends FacebookEventListener {

    private Map<String, JSONObject> displayedAdData = new HashMap<>();
    private Map<String, String> clickUrls = new HashMap<>();
    private Set<String> clickedViewKeys = new HashSet<>();

    final class AdClickListener implements AdListener {

        private AdListener delegate;
        private WeakReference<WebView> viewRef;

        AdClickListener(AdListener delegate, WebView view) {
            this.delegate = delegate;
            this.viewRef = new WeakReference<WebView>(view);
        }

        //region AdListener implementation

        @Override
        public final void onError(Ad ad, AdError adError) {
            if (delegate != null) delegate.onError(ad, adError);
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            if (delegate != null) delegate.onAdLoaded(ad);
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            if (delegate != null) delegate.onLoggingImpression(ad);
        }

        @Override
        public final void onAdClicked(final Ad ad) {
            outer().onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    //Report a click on the banner whose WebView this listener was attached to,
                    //unless the click was already reported from the WebView itself
                    WebView view = viewRef.get();
                    if (view != null) {

                        String viewKey = Integer.toHexString(view.hashCode());
                        if (clickedViewKeys.contains(viewKey)) {
                            //Already sent as a click event by the WebView click handler
                            return;
                        }

                        if (isUrlDecodedKey(clickUrls.get(viewKey))) {
                            clickUrls.remove(viewKey);
                            return;
                        }

                        //Fetch displayed ad data
                        JSONObject eventData = getAgent().copyJSONObject(displayedAdData.get(viewKey));

                        //Update relevant properties based on click status
                        try {
                            eventData.put(EVENT_KEY_CLICK_SOURCE, decodeByteString(-30, (short) 49, -1537005105, (byte) 0, -854736813).intern());
                            eventData.put(EVENT_KEY_CLICK_URL, clickUrls.get(viewKey));
                        } catch (JSONException e) { /* eat it */ }

                        //Then, copy the fields from the service data if any
                        if (jsonByKey.get(eventData.optString(EVENT_KEY_AD_HASH)) != null) {
                            getAgent().copyJSONEntries(eventData, jsonByKey.get(eventData.optString(EVENT_KEY_AD_HASH)));
                        }

                        //Send it as a click event
                        sendEvent(EVENT_AD_CLICKED, fillEventJson(eventData, Advertising.AdType.BANNER, resolvePlacementId(view)));
                    }
                }
            }, true);
            if (delegate != null) delegate.onAdClicked(ad);
        }
        //endregion

        //region Private Methods

        FacebookBannerIntegration outer() {
            return FacebookBannerIntegration.this;
        }
        //endregion
    }

    FacebookBannerIntegration(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        getAgent().setupViewListeners(buildEventData());
    }

    @Override
    public final void register() {
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString('\u9d86', 0, 1).intern() + decodeString('\u9168', 1, 14).intern(), new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject eventData, Object ... varArgs) {
                WebView webView = (WebView) getParam(0, varArgs);        //Get the WebView item
                postOnMainThread(new ListenerInjector(FacebookBannerIntegration.this, webView));   //Insert a listener for click events on it

                String clickKey = Integer.toHexString(webView.hashCode());

                //Associate event data with the given WebView
                JSONObject displayData = getAgent().copyJSONObject(eventData);
                displayData.remove(EVENT_KEY_TIMESTAMP);
                displayedAdData.put(clickKey, displayData);

                //Clear click state kept for this WebView
                clickUrls.remove(clickKey);
                clickedViewKeys.remove(clickKey);

                //Clear an earlier hash event, if present
                jsonByKey.remove(eventData.optString(EVENT_KEY_AD_HASH));

                //If the event carries URL or advertiser data, keep it by ad hash
                if (eventData.has(EVENT_KEY_FINAL_URL) || eventData.has(EVENT_KEY_DESTINATION_URL) || eventData.has(EVENT_KEY_ADVERTISER_ID)) {
                    JSONObject storedData = getAgent().copyJSONObject(eventData);
                    storedData.remove(EVENT_KEY_TIMESTAMP);
                    jsonByKey.put(eventData.optString(EVENT_KEY_AD_HASH), storedData);
                }

                //Check for any service data we may already have, associated with this banner
                if (jsonByKey.get(eventData.optString(EVENT_KEY_AD_HASH)) != null) {
                    getAgent().copyJSONEntries(eventData, jsonByKey.get(eventData.optString(EVENT_KEY_AD_HASH)));
                }

                //Report an appropriate "ad displayed" event to Dralatec
                sendEvent(EVENT_AD_DISPLAYED, fillEventJson(eventData, Advertising.AdType.BANNER, resolvePlacementId(webView)));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString('\u9d86', 0, 1).intern() + decodeString('\u9168', 1, 14).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventData, Object... varArgs) {
                WebView webView = (WebView) getParam(0, varArgs);        //Get the WebView item

                //Gather click url if available
                String clickUrl = eventData.optString(EVENT_KEY_CLICK_URL);
                String clickKey = Integer.toHexString(webView.hashCode());
                if (!TextUtils.isEmpty(clickUrl)) {
                    //Remember the click url for this WebView
                    clickUrls.put(clickKey, clickUrl);
                }

                //Check what type of click event it is
                if (isValidFacebookKey(clickUrl)) {

                    //If key-based service data exists, copy its fields into the event
                    if (jsonByKey.get(eventData.optString(EVENT_KEY_AD_HASH)) != null) {
                        getAgent().copyJSONEntries(eventData, jsonByKey.get(eventData.optString(EVENT_KEY_AD_HASH)));
                    }

                    sendEvent(EVENT_AD_CLICKED, fillEventJson(eventData, Advertising.AdType.BANNER, resolvePlacementId(webView)));

                    //Mark ad as already handled
                    clickedViewKeys.add(clickKey);
                }
            }
        });
    }

    @Override
    public final void destroy() {
        getAgent().removeViewListeners(buildEventData());
    }

    //region Private Methods
    private JSONObject buildEventData() {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put(decodeString('\0', 15, 15).intern(), AdView.class.getName());
            eventData.put(decodeString('\ubef2', 30, 14).intern(), decodeString('\u9168', 1, 14).intern());
            eventData.put(decodeString('\0', 44, 10).intern(), getWebViewJs());
            eventData.put(decodeString('\0', 54, 16).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\uab2b', 70, 29).intern(), decodeString('\u339a', 99, 29).intern() + e + decodeString('\0', 128, 3).intern() + e.getLocalizedMessage());
        }
        return eventData;
    }

    private String resolvePlacementId(WebView view) {
        String placementId;
        AdView adView = findAdView(view);
        if (adView != null) {

            try {
                //Get placement id from the AdView's public getter
                placementId = adView.getPlacementId();
            } catch (NoSuchMethodError ignore) {
                //The SDK lacks the getter; fall back to looking it up on the view
                placementId = findPlacementId(adView);
            }
        } else {
            placementId = decodeString('\0', 131, 5).intern();
        }
        return placementId;
    }

    static AdView findAdView(WebView view) {
        View nextView = view;
        while (nextView != null && !(nextView instanceof AdView)) {
            nextView = nextView.getParent() instanceof View ? (View) nextView.getParent() : null;
        }

        if (nextView instanceof AdView) {
            return (AdView) nextView;
        } else {
            return null;
        }
    }
    //endregion

    //region String decoding
    private static char[] stringKeyTable = {};
    private static long stringSeed = 1912014772117502432L;

    private static int byteStringOffset = 1537005105;
    private static int byteStringBias = 29;
    private static byte[] byteStringTable = {-27, -38};
    private static int byteStringCharBase = 854736910;

    private static String decodeString(char key, int offset, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (stringKeyTable[offset + i] ^ i * stringSeed ^ key);
        }
        return new String(chars);
    }

    // Builds a string from a start char and byte deltas read backwards from the table
    private static String decodeByteString(int lengthSeed, short delta, int index, byte mask, int charSeed) {
        StringBuilder builder = new StringBuilder();
        int length = lengthSeed + byteStringBias;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            length = (byte) (byteStringTable[byteStringOffset + index] + byteStringBias);
        }
        if (length > 0) {
            int position = index + length - 2 + byteStringOffset + (lengthFromTable ? 1 : 0);
            char c = (char) (byteStringCharBase + charSeed);
            builder.append(c);
            for (int n = 1; n < length; n++) {
                c = (char) (((byte) (byteStringTable[position] + delta) ^ mask) + c);
                position--;
                builder.append(c);
            }
        }
        return builder.toString();
    }
    //endregion
}
