// Stand-in for Google Mobile Ads (play-services-ads is not served): only the members the app calls.
// No ad ever loads, so the app runs as it would offline from the ad network.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Start of the ads SDK; there is no network to reach, so there is nothing to start.
 */
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
