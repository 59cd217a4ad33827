// Stand-in for Google Mobile Ads (play-services-ads is not served): only the members the app calls.
// No ad ever loads, so the app runs as it would offline from the ad network.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad's life; each one is empty until overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
