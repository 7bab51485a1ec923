// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here.
// It serves no ad: loads never answer, interstitials are never loaded.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty banner view. loadAd answers nothing (no onError either: the activities would reload
 * on every error).
 */
public class AdView extends View implements Ad {
    private AdListener adListener;

    /**
     * Placement id and size are ignored, unlike the SDK's AdView.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // No ad is served, so the listener is never called.
    }

    public void destroy() {
        adListener = null;
    }
}
