/*
 * Stand-in for the Audience Network SDK (an ad service, not rebuilt here): only the members
 * that the connector calls, so that its code compiles and runs.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
