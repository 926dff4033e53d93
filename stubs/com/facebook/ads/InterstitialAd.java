/*
 * Stand-in for the Audience Network SDK (an ad service, not rebuilt here): only the members
 * that the connector calls, so that its code compiles and runs.
 */
package com.facebook.ads;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }
}
