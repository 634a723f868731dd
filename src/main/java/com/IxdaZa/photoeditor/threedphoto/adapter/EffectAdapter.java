/*
 * A thumbnail strip for effect asset paths whose item side comes from the caller instead of the 56
 * dp default.
 */
package com.IxdaZa.photoeditor.threedphoto.adapter;

import android.content.Context;

/**
 * Shows the asset thumbnail of each effect, sized to the given height.
 */
public class EffectAdapter extends ThumbnailAdapter {

    public EffectAdapter(String[] paths, Context context, int height) {
        super(paths, context, height);
    }
}
