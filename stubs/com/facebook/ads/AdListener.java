// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here.
// It serves no ad: loads never answer, interstitials are never loaded.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
