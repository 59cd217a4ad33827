// Stand-in for Google Mobile Ads (play-services-ads is not served): only the members the app calls.
// No ad ever loads, so the app runs as it would offline from the ad network.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: isLoaded() stays false, so callers take their no-ad path.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing is loaded, so there is nothing to show.
     */
    public void show() {
    }
}
