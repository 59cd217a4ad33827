// Stand-in for Google Mobile Ads (play-services-ads is not served): only the members the app calls.
// No ad ever loads, so the app runs as it would offline from the ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The banner's place in a layout; it stays empty because no ad ever loads.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the real AdView loads a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
