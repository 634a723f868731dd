/*
 * loadAd does nothing here and no ad ever loads or shows, unlike Audience Network, which requests
 * and displays one.
 */
package com.facebook.ads;

import android.content.Context;

/*
 * Stand-in for the Audience Network ad service: no ad is ever served, every load ends in "no fill".
 */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    @Override
    public void loadAd() {
    }

    @Override
    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
