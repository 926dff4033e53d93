/*
 * Stand-in for the Audience Network SDK (an ad service, not rebuilt here): only the members
 * that the connector calls, so that its code compiles and runs.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
