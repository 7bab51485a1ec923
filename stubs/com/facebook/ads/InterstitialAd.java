// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here.
// It serves no ad: loads never answer, interstitials are never loaded.
package com.facebook.ads;

import android.content.Context;

/**
 * An interstitial that never loads: loadAd answers nothing, isAdLoaded is false, show shows
 * nothing, so the activities go straight on.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        // nothing to set up: no ad is ever requested
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // No ad is served, so the listener is never called.
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        adListener = null;
    }
}
