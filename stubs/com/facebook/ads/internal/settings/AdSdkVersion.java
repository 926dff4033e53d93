/*
 * Stand-in for the Audience Network SDK (an ad service, not rebuilt here): only the members
 * that the connector calls, so that its code compiles and runs.
 */
package com.facebook.ads.internal.settings;

public class AdSdkVersion {
    public static String BUILD = "0.0.0-stand-in";
}
