/*
 * render returns an empty View whatever ad is passed, unlike Audience Network, which builds the
 * banner's views.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/*
 * Stand-in for the Audience Network ad service: no ad is ever served, every load ends in "no fill".
 */
public class NativeBannerAdView {
    public enum Type {
        HEIGHT_100
    }

    /** An empty view: no ad is ever loaded, so there is nothing to render. */
    public static View render(Context context, NativeBannerAd ad, Type type) {
        return new View(context);
    }
}
