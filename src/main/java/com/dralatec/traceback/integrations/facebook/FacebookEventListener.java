/*
 * Builds the event data for an ad integration by digging an ad identifier out of ad objects
 * through reflection. findPlacementId has the agent search an ad's fields for a value that
 * getAdIdValue accepts: either a DisplayAdController holding a matching string, or a string
 * matching the decoded pattern. fillEventJson then writes that id, the ad type and connector
 * metadata into the event JSON. The static key checks and every literal string rely on decrypt,
 * which rebuilds text from the shared cipher table.
 */
package com.dralatec.traceback.integrations.facebook;

import android.text.TextUtils;

import com.facebook.ads.internal.DisplayAdController;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides event listening for Facebook advertising.
 */
abstract class FacebookEventListener extends ConnectorAdListener {

    FacebookEventListener(DralatecConnector connector) {
        super(connector);
    }

    /**
     * When the controller class loads, any argument that is not a DisplayAdController returns null
     * at once, so the plain-string match below runs only when that class is missing.
     */
    private String getAdIdValue(Object ad) {
        String adIdPattern = decrypt('\ufed6', 231, 12).intern();

        try {
            if (DisplayAdController.class.isInstance(ad)) {
                return getAgent().getFirstString(ad, adIdPattern);
            }
            return null;
        } catch (NoClassDefFoundError e) {
            // the Audience Network classes are missing; fall back to plain strings
        }

        if (String.class.isInstance(ad)) {
            String adId = (String)ad;
            if (Pattern.compile(adIdPattern).matcher(adId).matches()) {
                return adId;
            }
        }

        return null;
    }

    final String findPlacementId(Object ad) {
        String placementId = null;

        // The checker accepts a field only if its value is non-null and yields an id, and the
        // getter lists only the fields each object's own class declares, not inherited ones.
        ObjectField field = getAgent().getObjectField(ad, new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField field) {
                return field.getValue() != null && getAdIdValue(field.getValue()) != null;
            }
        }, new FieldGetter() {
            @Override
            public Field[] get(Object obj) {
                return obj.getClass().getDeclaredFields();
            }
        }, Arrays.asList(decrypt('\0', 218, 13).intern()), 4);

        if (field != null) {
            // The id is derived again from the matched field's value; with no match the result
            // stays null.
            placementId = getAdIdValue(field.getValue());
        }

        return placementId;
    }

    /**
     * Fills and returns the same object it is given; a JSONException is logged and the keys
     * already written stay. A null ad type goes through org.json's put with null, which removes
     * that key.
     */
    final JSONObject fillEventJson(JSONObject json, Advertising.AdType adType, String placementId) {
        try {
            json.put(decrypt('\0', 0, 11).intern(), placementId);
            json.put(EVENT_KEY_AD_TYPE, adType != null ? adType.getValue() : null);
            json.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            json.put(EVENT_KEY_IV, decrypt('\uac36', 11, 5).intern());
            json.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
        } catch (JSONException exc) {
            LogUtils.LogError(decrypt('\u7cd2', 16, 25).intern(), decrypt('\ufa6a', 41, 27).intern() + exc.getLocalizedMessage());
        }

        return json;
    }

    Map<String, JSONObject> jsonByKey = new HashMap<String, JSONObject>();

    static boolean isValidFacebookKey(String facebookKey) {
        // A key is valid when it is non-empty, starts with one of two decoded prefixes, and its
        // URL-decoded form starts with neither of two other prefixes.
        return !TextUtils.isEmpty(facebookKey) && (facebookKey.startsWith(decrypt('\0', 68, 12).intern())
				|| facebookKey.startsWith(decrypt('\0', 80, 16).intern()))
				&& !isUrlDecodedKey(facebookKey);
    }

    static boolean isUrlDecodedKey(String facebookKey) {
        String decodedKey = facebookKey;
        try {
			// If decoding throws, the exception is swallowed and the raw key is checked instead.
			decodedKey = URLDecoder.decode(facebookKey, decrypt('\0', 96, 5).intern());
        } catch (Exception exc) { }
        return !TextUtils.isEmpty(decodedKey) && (decodedKey.startsWith(decrypt('\0', 101, 58).intern())
				|| decodedKey.startsWith(decrypt('\0', 159, 59).intern()));
    }

    private static long xorKey = -4929777096873733927L;
    private static char[] cipherTable = {};

    // Decodes a string stored in the cipher table.
    private static String decrypt(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // The char is widened to long, XORed with i times xorKey and with key, and the cast
            // keeps only the low 16 bits.
            chars[i] = (char) (cipherTable[offset + i] ^ i * xorKey ^ key);
        }
        return new String(chars);
    }
}
