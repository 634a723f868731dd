/*
 * loadAd at once reports NO_FILL to any listener set, with no network request, unlike Audience
 * Network, which fetches an ad.
 */
package com.facebook.ads;

import android.content.Context;

/*
 * Stand-in for the Audience Network ad service: no ad is ever served, every load ends in "no fill".
 */
public class NativeBannerAd implements Ad {
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    @Override
    public boolean isAdLoaded() {
        return false;
    }
}
