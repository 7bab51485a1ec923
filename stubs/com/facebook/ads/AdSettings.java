// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here.
// It serves no ad: loads never answer, interstitials are never loaded.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
        // No ad requests are made, so there is no test traffic to mark.
    }
}
