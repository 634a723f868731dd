/*
 * Keeps one shared interstitial ad in a static field: init creates it and starts a load, and
 * showAd either shows it once loaded or asks for another load, creating it first when init never
 * ran.
 */
package com.IxdaZa.photoeditor.threedphoto.ads;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

/**
 * Holds the interstitial ad that the editor shows now and then.
 */
public class AdManager {
    public static final String placementId = "YOUR_PLACEMENT_ID";
    private static InterstitialAd interstitialAd;

    /** Starts loading an interstitial. */
    public static void init(Context context) {
        interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.loadAd();
    }

    /** Shows the interstitial when one has loaded, else starts loading the next. */
    public static void showAd(Context context) {
        // A null ad means init never ran, so this call only starts a load and shows nothing.
        if (interstitialAd == null) {
            init(context);
        } else if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd();
        }
    }
}
