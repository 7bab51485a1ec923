// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here.
// It serves no ad: loads never answer, interstitials are never loaded.
package com.facebook.ads;

public interface Ad {
}
