package com.dralatec.traceback.integrations.facebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookAdIntegration extends FacebookEventListener {
    // key and packed character table used by decodeString
    private static long stringKey = -593220107966434081L;
    private static char[] stringTable;

    // tables used by decodeShiftedString and decodeGridString
    private static char[] shiftedChars = {'6', 'f'};
    private static char[] gridChars = {};
    private static char gridWidth = '\u0005';

    // Ad's types
    private Advertising.AdType adType;

    // data extracted on ad display and send on future events
    private JSONObject eventData;
    private JSONObject impressionExtras;

    private String clickUrl, clickSource;

    private boolean clicked;
    private AdActionReceiver actionReceiver;

    static {
        try {
            char[] chars = new char[1360];
            ByteBuffer.wrap(""
                    .getBytes("")).asCharBuffer().get(chars, 0, 1360);
            stringTable = chars;
        } catch (UnsupportedEncodingException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    FacebookAdIntegration(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public void setupListeners() {
        // AudienceNetworkActivity - source of all events
        getAgent().setupActivityListener(buildAdInfo(AudienceNetworkActivity.class.getName()));
    }

    @Override
    public void register() {
        // AudienceNetworkActivity - source of all events
        registerForEvent(EVENT_INTG_AD_DISPLAYED
                + decodeString('\ub5a0', 0, 1).intern() + decodeString('\ub158', 1, 16).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject data, Object... params) {
                final Activity activity = (Activity) getParam(1, params);

                // fullscreen ad (interstitial, native or rewarded video)...
                boolean isFullscreen = isFullscreenType(activity)
                        || isInterstitialType(activity) || isNativeType(activity)
                        || AudienceNetworkActivity.Type.REWARDED_VIDEO.toString().equals(getActivityType(activity));

                if (isFullscreen) {
                    // it is standard display to fullscreen ad played in the given activity
                    if (isInterstitialType(activity) && wrapInterstitialListener(activity)) {
                        // Interstitial - its listener is wrapped, no BroadcastReceiver needed
                    } else {
                        // not an Interstitial or failed to attach listener - use BroadcastReceiver
                        String activityName = getAdIdentifier(activity);
                        // create Receiver Intent filter
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(decodeString('\0', 677, 48).intern() + activityName);
                        intentFilter.addAction(decodeString('\udfc8', 725, 40).intern() + activityName);
                        intentFilter.addAction(decodeString('\u98a9', 765, 40).intern() + activityName);
                        intentFilter.addAction(decodeString('\0', 805, 38).intern() + activityName);
                        intentFilter.addAction(decodeString('\u8533', 843, 36).intern() + activityName);
                        intentFilter.addAction(decodeString('\u5ddb', 879, 46).intern() + activityName);
                        intentFilter.addAction(decodeString('\uebc5', 925, 41).intern() + activityName);
                        intentFilter.addAction(decodeString('\0', 966, 39).intern() + activityName);
                        intentFilter.addAction(decodeString('\0', 1005, 38).intern() + activityName);
                        intentFilter.addAction(decodeString('\0', 1043, 42).intern() + activityName);
                        intentFilter.addAction(decodeString('\uf073', 1085, 57).intern() + activityName);
                        intentFilter.addAction(decodeString('\0', 1142, 54).intern() + activityName);
                        intentFilter.addAction(decodeString('\0', 1196, 53).intern() + activityName);
                        // add Receiver for registered actions
                        actionReceiver = new AdActionReceiver(activityName);
                        LocalBroadcastManager.getInstance(activity).registerReceiver(actionReceiver, intentFilter);
                    }

                    // cache event data and reset its properties
                    eventData = getAgent().copyJSONObject(data);
                    eventData.remove(EVENT_KEY_TIMESTAMP);
                    clickUrl = null;
                    clicked = false;

                    if (isFullscreenType(activity)) {
                        adType = Advertising.AdType.INTERSTITIAL;
                    } else {
                        adType = isInterstitialType(activity) ? Advertising.AdType.INTERSTITIAL :
                                (isNativeType(activity) ? Advertising.AdType.VIDEO : Advertising.AdType.REWARDED_VIDEO);
                    }

                    // extract ad source
                    clickSource = findReceiverSource(activity, getAdIdentifier(activity));
                    impressionExtras = null;

                    // send event signaling fullscreen ad was displayed
                    sendEvent(EVENT_AD_DISPLAYED, fillEventJson(data, adType, clickSource));

                    // try to extract and send event with additional data
                    JSONObject addData = extractAdDataFromActivity(activity);
                    if (addData != null) {
                        try {
                            String adHash = data.optString(EVENT_KEY_AD_HASH, null);
                            addData.put(EVENT_KEY_AD_HASH, adHash);
                        } catch (JSONException e) {
                        }
                        sendImpressionExtras(addData);
                    }
                } else if (AudienceNetworkActivity.Type.BROWSER.toString().equals(getActivityType(activity))) {
                    // it is a Browser ad
                    sendEvent(EVENT_BROWSER_DISPLAYED, fillEventJson(data, adType, clickSource));
                }
            }
        });

        // try to extract data and send event with additional data
        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA
                + decodeString('\ub5a0', 0, 1).intern() + decodeString('\ub158', 1, 16).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... params) {
                // send whatever extracted from activity...
                sendImpressionExtras(data);
            }
        });

        // keep the click URL and send the click event when its key format is recognized
        registerForEvent(EVENT_INTG_AD_CLICKED
                + decodeString('\ub5a0', 0, 1).intern() + decodeString('\ub158', 1, 16).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... params) {
                String clickUrl = data.optString(EVENT_KEY_CLICK_URL);
                if (!TextUtils.isEmpty(clickUrl)) {
                    FacebookAdIntegration.this.clickUrl = clickUrl;
                }
                if (isUrlDecodedKey(clickUrl)) {
                    // aggregate event data with impression extras and click data
                    if (impressionExtras != null) {
                        getAgent().copyJSONEntries(data, impressionExtras);
                    }
                    sendEvent(EVENT_AD_CLICKED, fillEventJson(data, adType, clickSource));
                    clicked = true;
                }
            }
        });

        // send event signaling dismissal of fullscreen ad
        registerForEvent(EVENT_INTG_AD_CLOSED
                + decodeString('\ub5a0', 0, 1).intern() + decodeString('\ub158', 1, 16).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... params) {
                final Activity activity = (Activity) getParam(1, params);
                boolean isFullscreen = isFullscreenType(activity) || isInterstitialType(activity) ||
                        isNativeType(activity) || AudienceNetworkActivity.Type.REWARDED_VIDEO.toString().equals(getActivityType(activity));
                if (isFullscreen) {
                    // aggregate event data with impression extras
                    if (impressionExtras != null) {
                        getAgent().copyJSONEntries(data, impressionExtras);
                    }
                    // it's the end of fullscreen ad
                    sendEvent(EVENT_AD_CLOSED, fillEventJson(data, adType, clickSource));

                    // unregister Receiver
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(actionReceiver);

                } else if (AudienceNetworkActivity.Type.BROWSER.toString()
                        .equals(getActivityType(activity))) {
                    // it is a Browser ad
                    sendEvent(EVENT_BROWSER_CLOSED, fillEventJson(data, adType, clickSource));
                }
            }
        });
    }

    @Override
    public void destroy() {
        // get rid of listeners
        getAgent().removeActivityListener(buildAdInfo(AudienceNetworkActivity.class.getName()));
    }

    private JSONObject buildAdInfo(String activityName) {
        JSONObject adInfo = new JSONObject();
        try {
            adInfo.put(decodeString('\u8d22', 17, 14).intern(), activityName);
            adInfo.put(decodeString('\uc262', 31, 14).intern(), decodeString('\ub158', 1, 16).intern());
            adInfo.put(decodeString('\0', 45, 10).intern(), getWebViewJs());
            adInfo.put(decodeString('\0', 55, 16).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 71, 35).intern(),
                    decodeString('\uff63', 106, 29).intern() + e
                            + decodeString('\0', 135, 3).intern() + e.getLocalizedMessage());
        }
        return adInfo;
    }

    private boolean isNativeType(Activity activity) {
        String type = getActivityType(activity);
        return type != null &&
                (type.equals(decodeString('\u82c9', 138, 5).intern())
                        || type.equals(decodeString('\uca8e', 143, 17).intern()));
    }

    private boolean isFullscreenType(Activity activity) {
        String type = getActivityType(activity);
        if (type == null) {
            return false;
        }

        return type.equals(decodeString('\u8b19', 160, 7).intern())
                || type.equals(decodeString('\u4f35', 167, 21).intern());
    }

    private boolean isInterstitialType(Activity activity) {
        String type = getActivityType(activity);
        return type != null &&
                (type.equals(decodeString('\u6f6d', 188, 6).intern()) ||
                        type.equals(decodeString('\0', 194, 25).intern()) ||
                        type.equals(decodeString('\u1a10', 219, 25).intern()) ||
                        type.equals(decodeString('\ue6a2', 244, 28).intern()) ||
                        type.equals(decodeString('\0', 272, 29).intern()));
    }

    private String getActivityType(Activity activity) {
        String type;
        try {
            type = activity.getIntent().getExtras()
                    .get(decodeString('\uf280', 301, 8).intern()).toString();
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 71, 35).intern(),
                    decodeString('\0', 309, 27).intern(), decodeString('\0', 336, 8).intern(), e);
            type = null;
        }
        return type;
    }

    private JSONObject extractAdDataFromActivity(final Activity activity) {
        JSONObject addData = null;

        // if: Fullscreen Ad
        if (isInterstitialType(activity)) {
            String type = getActivityType(activity);
            if (type != null &&
                    (type.equals(decodeString('\u6f6d', 188, 6).intern()) ||
                            type.equals(decodeString('\0', 194, 25).intern()) ||
                            type.equals(decodeString('\0', 272, 29).intern()))) {
                // extract the Field containing the ad URL
                ObjectField objectField = getAgent()
                        .getObjectField(activity,
                                new ObjectFieldChecker() {
                                    @Override
                                    public boolean check(ObjectField objectField) {
                                        return objectField.getField().getType().equals(String.class)
                                                && objectField.getValue() != null;
                                    }
                                },
                                new FieldGetter() {
                                    @Override
                                    public Field[] get(Object obj) {
                                        return getAgent().getFields(obj, true);
                                    }
                                },
                                Arrays.asList(decodeString('\ub322', 1276, 13).intern()), 4);
                if (objectField == null) {
                    return null;
                }
                // create addData from URL contained in Field
                String url = (String) objectField.getValue();
                return buildUrlEventData(url, extractFinalUrl(url), decodeString('\0', 485, 6).intern());
            }

            // alternate process based on the Intent List
            addData = extractAdDataFromIntentList(activity);

        } else {
            // if: Banner Ad
            Bundle bundle = activity.getIntent().getExtras();
            String data = null;
            if (bundle != null) {
                Object bundleData = bundle.get(decodeString('\0', 344, 34).intern());
                if (bundleData == null) {
                    bundleData = bundle.get(decodeString('\u87b6', 378, 6).intern());
                }
                if (bundleData instanceof String) {
                    // if String get the value
                    data = (String) bundleData;
                } else if (bundleData instanceof byte[]) {
                    // if byte[] use Gzip decompressor
                    data = gunzipToString((byte[]) bundleData);
                }
            }
            if (data == null) {
                // if still no data take it from a Field of the activity
                ObjectField objectField = getAgent()
                        .getObjectField(activity,
                                new ObjectFieldChecker() {
                                    @Override
                                    public boolean check(ObjectField objectField) {
                                        return objectField.getField().getType().equals(String.class)
                                                && objectField.getValue() != null;
                                    }
                                },
                                new FieldGetter() {
                                    @Override
                                    public Field[] get(Object obj) {
                                        return getAgent().getFields(obj, true);
                                    }
                                },
                                Arrays.asList(decodeString('\ub322', 1276, 13).intern()), 5);
                data = (objectField != null) ? (String) objectField.getValue() : null;
            }

            if (data != null) {
                // split the data into entries and use the first one matching a URL pattern
                String[] dataArrays = data.split(decodeString('\0', 384, 7).intern());
                for (String dataEntry : dataArrays) {
                    String dataUrl = dataEntry.split(decodeString('\ubc9c', 391, 4).intern())[0];
                    String destUrl;
                    String finalUrl;
                    Matcher matcher = Pattern.compile(decodeString('\ud5df', 395, 19).intern()).matcher(dataUrl);
                    if (matcher.matches()) {
                        destUrl = decodeString('\0', 384, 7).intern() + matcher.group(1);
                        finalUrl = null;
                    } else {
                        matcher = Pattern.compile(decodeString('\0', 414, 23).intern()).matcher(dataUrl);
                        if (!matcher.matches()) {
                            continue;
                        }
                        destUrl = decodeString('\0', 384, 7).intern() + matcher.group(1);
                        finalUrl = extractFinalUrl(destUrl);
                    }
                    return buildUrlEventData(destUrl, finalUrl, decodeString('\u157d', 437, 4).intern());
                }
            }
        }

        return addData;
    }

    private JSONObject buildUrlEventData(String destinationUrl, String finalUrl, String source) {
        JSONObject urlData = new JSONObject();
        try {
            urlData.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
            urlData.put(EVENT_KEY_FINAL_URL, finalUrl);
            urlData.put(EVENT_KEY_IMP_EXTRA_SOURCE, source);
        } catch (JSONException e) {
        }
        return urlData;
    }

    private String extractFinalUrl(String encodedUrl) {
        String url = null;
        try {
            if (!encodedUrl.startsWith(decodeString('\ub2e4', 441, 12).intern())) {
                // strip everything up to the marker, if there is one, and URL-decode the rest
                int markerIndex = encodedUrl.indexOf(decodeString('\ue6e4', 453, 5).intern());
                if (markerIndex >= 0) {
                    url = encodedUrl.substring(markerIndex + 5);
                    url = URLDecoder.decode(url, decodeString('\u56da', 458, 5).intern());
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 71, 35).intern(),
                    decodeString('\u0889', 463, 22).intern(), decodeString('\0', 336, 8).intern(), e);
        }
        return url;
    }

    private JSONObject extractAdDataFromIntentList(Activity activity) {
        // get shared data Object
        Object parlayDataObject = activity.getIntent().getExtras()
                .get(decodeString('\0', 491, 14).intern());

        try {
            if (parlayDataObject == null) {
                // if no data nothing to do
                return null;
            }

            // get List of data Objects
            List<Object> dataObjects = (List<Object>) getAgent().getFirstFieldOfType(parlayDataObject.getClass(),
                    List.class).get(parlayDataObject);

            if (dataObjects == null) {
                // if no data in the List nothing to do
                return null;
            }

            // extract event data and check each field of Object
            FieldDefinition anyField = getAgent().createFieldDefBuilder()
                    .setTypeToFind(Object.class)
                    .searchForExactType(false)
                    .build();
            for (Object dataObject : dataObjects) {
                JSONObject eventData;
                if ((eventData = extractAdDataFromObject(dataObject)) != null) {
                    return eventData;
                }
                for (Field field : getAgent().getFields(dataObject.getClass(), anyField)) {
                    if ((eventData = extractAdDataFromObject(field.get(dataObject))) != null) {
                        return eventData;
                    }
                }
            }
        } catch (Exception e) {
            // not essential functionality - only logging the error
            getAgent().sendErrorForIntegration(decodeString('\0', 71, 35).intern(),
                    decodeString('\u0adc', 505, 49).intern() + e.getLocalizedMessage(),
                    decodeString('\0', 336, 8).intern(), e);
        }

        return null;
    }

    private JSONObject extractAdDataFromObject(Object data) {
        if (data == null) {
            return null;
        }

        String url = getAgent().getFirstString(data, decodeString('\0', 554, 9).intern());
        if (url != null) {
            String finalUrl = getAgent().getQueryParameter(url, decodeString('\u9c17', 563, 4).intern());
            return buildUrlEventData(url, finalUrl, decodeString('\u818a', 567, 6).intern());
        }
        return null;
    }

    private static String gunzipToString(byte[] zipData) {
        String data;
        try {
            InputStream bis = new ByteArrayInputStream(zipData);
            InputStream gis = new GZIPInputStream(bis);
            data = readStreamToString(gis);
            gis.close();
            bis.close();
        } catch (Exception e) {
            // can't parse data, no error reporting
            return null;
        }
        return data;
    }

    private static String readStreamToString(InputStream input) throws IOException {
        StringWriter writer = new StringWriter();
        InputStreamReader reader = new InputStreamReader(input);
        char[] buffer = new char[4096];
        int bufferLen;
        do {
            bufferLen = reader.read(buffer);
            if (bufferLen != -1) {
                writer.write(buffer, 0, bufferLen);
            }
        } while (bufferLen != -1);
        String output = writer.toString();
        writer.close();
        reader.close();

        return output;
    }

    private void sendImpressionExtras(JSONObject addData) {
        // prevent double invocation of impression extras data
        if (impressionExtras == null && (addData.has(EVENT_KEY_FINAL_URL) ||
                addData.has(EVENT_KEY_DESTINATION_URL) ||
                addData.has(EVENT_KEY_ADVERTISER_ID))) {
            // keep additional data to aggregate with click event data
            impressionExtras = getAgent().copyJSONObject(addData);
            impressionExtras.remove(EVENT_KEY_TIMESTAMP);
            sendEvent(EVENT_IMP_EXTRA, fillEventJson(addData, adType, clickSource));
        }
    }

    // try to extract ad identifier on the well-known locations
    private String getAdIdentifier(Activity activity) {
        try {
            String[] locations = {decodeString('\0', 573, 8).intern(), decodeString('\u0b2b', 581, 22).intern(),
                    decodeString('\u8b07', 603, 30).intern()};
            for (String location : locations) {
                if (activity.getIntent().getExtras().containsKey(location)) {
                    return activity.getIntent().getExtras().getString(location);
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 71, 35).intern(),
                    decodeString('\0', 633, 44).intern() + e.getLocalizedMessage(),
                    decodeString('\0', 336, 8).intern(), e);
        }
        return null;
    }

    // interstitial connector
    private boolean wrapInterstitialListener(final Activity activity) {
        try {
            // try to extract InterstitialAd to wrap its AdListener
            ObjectField objectField = getAgent().getObjectField(activity,
                            new ObjectFieldChecker() {
                                @Override
                                public boolean check(ObjectField objectField) {
                                    // check type of InterstitialAd Object and assign value
                                    return (objectField.getField().getType()
                                            .equals(InterstitialAd.class)
                                            && objectField.getValue() != null);
                                }
                            },
                            new FieldGetter() {
                                @Override
                                public Field[] get(Object obj) {
                                    return getAgent().getFields(obj, true);
                                }
                            },
                    Arrays.asList(decodeString('\ub322', 1276, 13).intern()), 9
            );
            if (objectField != null) {
                // wrap the InterstitialAdListener of the found InterstitialAd on the main thread
                final InterstitialAd interstitialAd = (InterstitialAd) objectField.getValue();
                final Field listenerField = getAgent().getFirstFieldOfType(objectField.getValue(),
                        InterstitialAdListener.class);
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() throws Exception {
                        // extract AdListener
                        InterstitialAdListener adListener = (InterstitialAdListener) listenerField.get(interstitialAd);
                        if (!(adListener instanceof AdListenerWrapper)) {
                            // assign wrapper listener to InterstitialAd overriding SDK ad listener
                            interstitialAd.setAdListener(new AdListenerWrapper(adListener));
                        }
                    }
                });
                return true;
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 71, 35).intern(),
                    decodeString('\u3a68', 1249, 27).intern(), decodeString('\0', 336, 8).intern(), e);
        }
        return false;
    }

    // return ad source from the BroadcastReceiver
    private String findReceiverSource(Activity activity, String placementId) {
        try {
            // extract Receiver map
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            List<BroadcastReceiver> receivers = new ArrayList<>();
            for (Field receiversMapField : getReceiverMapFields()) {
                receiversMapField.setAccessible(true);
                HashMap<BroadcastReceiver, ?> receiversMap =
                        (HashMap<BroadcastReceiver, ?>) receiversMapField.get(localBroadcastManager);
                // gather Receivers
                receivers.addAll(receiversMap.keySet());
            }
            // for each Receiver check its source
            for (BroadcastReceiver receiverKey : receivers) {
                if (receiverKey.getClass().getName().startsWith(decodeString('\u64fd', 1289, 10).intern())
                        || placementId == null) {
                    continue;
                }
                if (placementId.equals(getAgent().getFirstString(receiverKey,
                        decodeString('\0', 1299, 20).intern()))) {
                    // if placement id match
                    return findPlacementId(receiverKey);
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 71, 35).intern(),
                    decodeString('\0', 1319, 24).intern(), decodeString('\0', 336, 8).intern(), e);
        }
        return null;
    }

    // HashMap fields of LocalBroadcastManager holding the registered receivers
    private static List<Field> getReceiverMapFields() {
        List<Field> fields = new ArrayList<>();
        for (Field field : LocalBroadcastManager.class.getDeclaredFields()) {
            if (field.getType().equals(HashMap.class) &&
                    field.getGenericType().toString().contains(decodeString('\0', 1343, 17).intern())) {
                fields.add(field);
            }
        }
        return fields;
    }

    // decodes a string from the packed character table
    private static String decodeString(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    // decodes a string from shiftedChars using bit markers, rotation, reversal and subtraction
    private static String decodeShiftedString(int[] params, boolean reverse, String encoded)
            throws UnsupportedEncodingException {
        byte[] bits = encoded != null ? encoded.getBytes("") : null;
        int start = params[0];
        int length = params[1];
        int subtrahend = params[2];
        int rotation = params[3];
        char[] chars = new char[length];
        System.arraycopy(shiftedChars, start, chars, 0, length);
        char[] decoded;
        if (bits != null) {
            decoded = new char[length];
            char previous = '\0';
            for (int i = 0; i < length; i++) {
                if (bits[i] == 1) {
                    decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((chars[i] << 1) - previous);
                }
                previous = decoded[i];
            }
        } else {
            decoded = chars;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = decoded[length - i - 1];
            }
        } else {
            result = decoded;
        }
        if (subtrahend > 0) {
            for (int i = 0; i < length; i++) {
                result[i] -= subtrahend;
            }
        }
        return new String(result);
    }

    // decodes a string by character pairs looked up in gridChars
    private static String decodeGridString(byte shift, String encoded, int length) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] table = gridChars;
        char width = gridWidth;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (source[length] - shift);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = source[i];
                char second = source[i + 1];
                if (first == second) {
                    result[i] = (char) (first - shift);
                    result[i + 1] = (char) (second - shift);
                } else {
                    int firstRow = IntMath.quotient(first, width);
                    int firstColumn = IntMath.remainder(first, width);
                    int secondRow = IntMath.quotient(second, width);
                    int secondColumn = IntMath.remainder(second, width);
                    if (firstColumn == secondColumn) {
                        int shiftedFirstRow = IntMath.wrapIndex(firstRow, width);
                        int shiftedSecondRow = IntMath.wrapIndex(secondRow, width);
                        result[i] = table[IntMath.scaleAdd(shiftedFirstRow, firstColumn, width)];
                        result[i + 1] = table[IntMath.scaleAdd(shiftedSecondRow, secondColumn, width)];
                    } else if (firstRow == secondRow) {
                        int shiftedFirstColumn = IntMath.wrapIndex(firstColumn, width);
                        int shiftedSecondColumn = IntMath.wrapIndex(secondColumn, width);
                        result[i] = table[IntMath.scaleAdd(firstRow, shiftedFirstColumn, width)];
                        result[i + 1] = table[IntMath.scaleAdd(secondRow, shiftedSecondColumn, width)];
                    } else {
                        result[i] = table[IntMath.scaleAdd(firstRow, secondColumn, width)];
                        result[i + 1] = table[IntMath.scaleAdd(secondRow, firstColumn, width)];
                    }
                }
            }
        }
        return new String(result);
    }

    // receiver of the ad activity broadcasts
    final class AdActionReceiver extends BroadcastReceiver {
        private String adId;

        public AdActionReceiver(String adId) {
            this.adId = adId;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // extract Action Name and Ad Identifier
                    String[] splitAction = intent.getAction().split(decodeGridString((byte) 102, "", 1).intern());
                    String action = splitAction[0];
                    if (!splitAction[1].equals(adId)) {
                        return;
                    }

                    // process action
                    if (action != null) {
                        if (decodeGridString((byte) 42, "", 37).intern().equals(action)
                                || decodeGridString((byte) 126, "", 40).intern().equals(action)) {
                            // send a pending click unless one was already sent
                            if (!clicked) {
                                if (!isUrlDecodedKey(clickUrl)) {
                                    String source = decodeGridString((byte) 72, "", 2).intern();
                                    JSONObject data = getAgent().copyJSONObject(eventData);
                                    try {
                                        data.put(EVENT_KEY_CLICK_SOURCE, source);
                                        data.put(EVENT_KEY_CLICK_URL, clickUrl);
                                    } catch (JSONException e) {
                                    }
                                    if (impressionExtras != null) {
                                        getAgent().copyJSONEntries(data, impressionExtras);
                                    }
                                    sendEvent(EVENT_AD_CLICKED, fillEventJson(data, adType, clickSource));
                                    clicked = true;
                                } else {
                                    // consume used click URL
                                    clickUrl = null;
                                }
                            }

                        } else if (decodeGridString((byte) 85, "", 39).intern().equals(action)
                                || decodeGridString((byte) 115, "", 38).intern().equals(action)) {
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(AdActionReceiver.this);

                        } else if (decodeGridString((byte) 120, "", 45).intern().equals(action)) {
                            JSONObject data = getAgent().copyJSONObject(eventData);
                            sendEvent(EVENT_VIDEO_STARTED, fillEventJson(data, adType, clickSource));

                        } else if (decodeGridString((byte) 76, "", 41).intern().equals(action)) {
                            JSONObject data = getAgent().copyJSONObject(eventData);

                            if (impressionExtras != null) {
                                getAgent().copyJSONEntries(data, impressionExtras);
                            }
                            sendEvent(EVENT_VIDEO_COMPLETED, fillEventJson(data, adType, clickSource));

                        } else if (decodeGridString((byte) 30, "", 56).intern().equals(action)) {
                            JSONObject data = getAgent().copyJSONObject(eventData);
                            sendEvent(EVENT_VIDEO_SKIPPED, fillEventJson(data, adType, clickSource));
                        }
                    }
                }
            });
        }
    }

    // listener wrapper
    final class AdListenerWrapper implements InterstitialAdListener {
        private InterstitialAdListener delegate;

        AdListenerWrapper(InterstitialAdListener delegate) {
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
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() throws UnsupportedEncodingException {
                    String clickUrl = impressionExtras != null ?
                            impressionExtras.optString(EVENT_KEY_DESTINATION_URL, null) : null;
                    String source = decodeShiftedString(new int[]{}, true, "").intern();
                    JSONObject data = getAgent().copyJSONObject(eventData);
                    try {
                        data.put(EVENT_KEY_CLICK_SOURCE, source);
                        data.put(EVENT_KEY_CLICK_URL, clickUrl);
                    } catch (JSONException e) {}
                    if (impressionExtras != null) {
                        getAgent().copyJSONEntries(data, impressionExtras);
                    }
                    sendEvent(EVENT_AD_CLICKED, fillEventJson(data, adType, clickSource));
                }
            });

            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (delegate != null) {
                delegate.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onInterstitialDismissed(final Ad ad) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    if (ad instanceof InterstitialAd) {
                        // remove ad listener wrapper and restore delegate
                        ((InterstitialAd) ad).setAdListener(delegate);
                    }
                }
            });

            if (delegate != null) {
                delegate.onInterstitialDismissed(ad);
            }
        }
    }
}
