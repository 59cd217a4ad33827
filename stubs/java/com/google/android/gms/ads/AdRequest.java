// Stand-in for Google Mobile Ads (play-services-ads is not served): only the members the app calls.
// No ad ever loads, so the app runs as it would offline from the ad network.
package com.google.android.gms.ads;

/**
 * A request for an ad; there is nothing to ask for, as no ad ever loads.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Test devices only matter to a real ad network, so the id is not kept.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
