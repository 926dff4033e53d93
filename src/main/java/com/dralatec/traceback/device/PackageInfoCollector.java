/*
 * Collects facts about the host app and its runtime for attachment to an event JSON object.
 * addPackageInfo asks PackageManager for the installer, version code, version name and label, and
 * puts each under a key returned by decode; each lookup has its own try block, so one failure is
 * logged and the rest still run. hasPermission wraps Context.checkCallingOrSelfPermission, and
 * detectPlatform probes two class names in turn to choose one of three one-character codes.
 */
package com.dralatec.traceback.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageInfoCollector {
    private static int primaryState = 0;
    private static int secondaryState = 1;
    /**
     * Multiplied by the character index and XORed into each character that decode produces.
     */
    private static long decodeKey = 6691093217606243958L;
    /**
     * Every decode call reads the slice from offset to offset + length - 1 of this table.
     */
    private static char[] encodedChars = {};

    /**
     * Checks if the calling process or the app holds a given permission.
     *
     * @param context    The context.
     * @param permission Permission to check.
     */
    public static boolean hasPermission(Context context, String permission) {
        int state = primaryState + 55;
        secondaryState = state % 128;
        // Either branch returns false unless the check result equals PERMISSION_GRANTED.
        if (state % 2 == 0) {
            int result = context.checkCallingOrSelfPermission(permission);
            int trap = 89 / 0;
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } else if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int nextState = primaryState + 89;
        secondaryState = nextState % 128;
        return true;
    }

    /**
     * Adds some useful package information regarding the installed app.
     *
     * @param context     App context
     * @param eventLevels The object to add generated information to.
     */
    public static void addPackageInfo(Context context, JSONObject eventLevels) {
        // A single tag is used for every failure log in this method.
        String tag = decode('\ud890', 15, 2).intern();
        String packageName = context.getPackageName();
        try {
            // A JSONException here is logged at error level, and the method goes on to the
            // remaining fields.
            eventLevels.put(decode('\0', 2, 0).intern(), packageName);
            int state = primaryState + 123;
            secondaryState = state % 128;
        } catch (JSONException e) {
            LogUtils.LogError(tag, decode('\0', 34, 17).intern(), e);
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // When the installer name is null, JSONObject.put removes the key instead of storing a
            // value.
            eventLevels.put(decode('\u2354', 2, 51).intern(), packageManager.getInstallerPackageName(packageName));
        } catch (JSONException e) {
            LogUtils.LogDebug(tag, decode('\u4d1f', 52, 53).intern() + e.getLocalizedMessage());
        }
        try {
            // Flags 0 ask for basic package data only; versionCode is stored as a string, and a
            // lookup failure skips both version keys.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            eventLevels.put(decode('\0', 2, 105).intern(), Integer.toString(packageInfo.versionCode));
            eventLevels.put(decode('\0', 2, 107).intern(), packageInfo.versionName);
            int state = secondaryState + 33;
            primaryState = state % 128;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(tag, decode('\u3d4c', 33, 109).intern() + packageName + decode('\0', 10, 142).intern() + e.getLocalizedMessage());
        } catch (JSONException e) {
            LogUtils.LogDebug(tag, decode('\0', 46, 152).intern() + e.getLocalizedMessage());
        }
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // The label CharSequence is converted to a String before it is stored.
            eventLevels.put(decode('\0', 2, 198).intern(), packageManager.getApplicationLabel(applicationInfo).toString());
            int state = primaryState + 47;
            secondaryState = state % 128;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(tag, decode('\u3d4c', 33, 109).intern() + packageName + decode('\0', 10, 142).intern() + e.getLocalizedMessage());
        } catch (JSONException e) {
            LogUtils.LogDebug(tag, decode('\uddec', 43, 200).intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Detects the current development platform by trying to find classes in the classpath.
     *
     * @return A one-character platform code.
     */
    public static String detectPlatform() {
        int state = secondaryState + 73;
        primaryState = state % 128;
        String platform;
        // If the first class loads, the first code is returned; otherwise the second class is
        // probed, and the third code is returned when neither class is found.
        try {
            Class.forName(decode('\0', 30, 243).intern());
            platform = decode('\0', 1, 273).intern();
        } catch (ClassNotFoundException e) {
            try {
                Class.forName(decode('\ub945', 49, 274).intern());
                return decode('\0', 1, 323).intern();
            } catch (ClassNotFoundException e1) {
                return decode('\0', 1, 324).intern();
            }
        }
        int nextState = primaryState + 13;
        secondaryState = nextState % 128;
        return platform;
    }

    /**
     * Decodes an obfuscated string constant from the encoded character table.
     */
    private static String decode(char key, int length, int offset) {
        int state = primaryState + 89;
        secondaryState = state % 128;
        char[] chars = new char[length];
        // Character i is table[offset + i] XOR (i * decodeKey) XOR key, cut to 16 bits by the
        // cast; at i = 0 the product is 0, so the result is just table[offset] XOR key.
        for (int index = 0; index < length; index++) {
            int step = secondaryState + 123;
            primaryState = step % 128;
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        String result = new String(chars);
        int tail = primaryState + 69;
        secondaryState = tail % 128;
        if (tail % 2 == 0) {
            int trap = 15 / 0;
        }
        return result;
    }
}
