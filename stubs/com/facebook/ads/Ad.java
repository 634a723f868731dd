/*
 * The load call and loaded check shared by the ad classes.
 */
package com.facebook.ads;

/*
 * Stand-in for the Audience Network ad service: no ad is ever served, every load ends in "no fill".
 */
public interface Ad {
    void loadAd();

    boolean isAdLoaded();
}
