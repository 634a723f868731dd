/*
 * A strip of 56 dp squares by default, each an ImageView showing an asset image decoded through
 * BitmapLoader.
 */
package com.IxdaZa.photoeditor.threedphoto.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.IxdaZa.photoeditor.threedphoto.bitmap.BitmapLoader;
import com.IxdaZa.photoeditor.threedphoto.util.DimensionUtils;

/**
 * Shows the asset thumbnail of each path.
 */
public class ThumbnailAdapter extends ItemAdapter {

    public ThumbnailAdapter(String[] paths, Context context) {
        this(paths, context, DimensionUtils.dpToPx(context, 56));
    }

    ThumbnailAdapter(String[] paths, Context context, int size) {
        super(paths, context, size);
    }

    @Override
    protected View createItemView() {
        return new ImageView(context);
    }

    /**
     * The decode is sampled down only while both sides stay at least the item side, so the bitmap
     * is never smaller than its square; a failed asset read returns null and leaves the item
     * empty.
     */
    @Override
    protected void bind(View itemView, String path) {
        ((ImageView) itemView).setImageBitmap(BitmapLoader.loadFromAsset(context, new int[]{size, size}, path));
    }
}
