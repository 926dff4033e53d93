/*
 * Lists the ad formats with the string each one reports through getValue; REWARDED_VIDEO, for
 * example, gives rewarded_video.
 */
package com.dralatec.traceback;

/**
 * Advertising definitions shared by the integrations.
 */
public final class Advertising {

    public enum AdType {
        BANNER("banner"),
        INTERSTITIAL("interstitial"),
        VIDEO("video"),
        REWARDED_VIDEO("rewarded_video"),
        NATIVE("native");

        private final String value;

        AdType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
