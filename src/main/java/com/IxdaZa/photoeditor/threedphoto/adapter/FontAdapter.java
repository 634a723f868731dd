/*
 * A strip of fixed 56 dp squares, each a white centred "Aa" sample whose typeface is loaded from
 * the entry's asset path when the item is bound.
 */
package com.IxdaZa.photoeditor.threedphoto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.IxdaZa.photoeditor.threedphoto.util.DimensionUtils;

/**
 * Shows a sample text in each font, given by its asset path.
 */
public class FontAdapter extends ItemAdapter {

    public FontAdapter(String[] fontPaths, Context context) {
        super(fontPaths, context, DimensionUtils.dpToPx(context, 56));
    }

    @Override
    protected View createItemView() {
        TextView sample = new TextView(context);
        sample.setGravity(Gravity.CENTER);
        sample.setTextColor(Color.WHITE);
        sample.setTextSize(22);
        sample.setText("Aa");
        return sample;
    }

    /**
     * createFromAsset reads the font again on every bind, including rebinding a recycled view; the
     * cast holds because createItemView always returns a TextView.
     */
    @Override
    protected void bind(View itemView, String fontPath) {
        ((TextView) itemView).setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
    }
}
