/*
 * Banner load callbacks; in these stubs only onError is ever called.
 */
package com.facebook.ads;

/*
 * Stand-in for the Audience Network ad service: no ad is ever served, every load ends in "no fill".
 */
public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
