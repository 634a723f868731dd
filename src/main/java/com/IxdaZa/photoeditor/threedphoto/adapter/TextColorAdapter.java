/*
 * A strip of 48 dp squares by default, each a plain View whose background is the entry's colour
 * string.
 */
package com.IxdaZa.photoeditor.threedphoto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.IxdaZa.photoeditor.threedphoto.util.DimensionUtils;

/**
 * Shows a swatch of each colour, given in Color.parseColor format.
 */
public class TextColorAdapter extends ItemAdapter {

    public TextColorAdapter(String[] colors, Context context) {
        this(colors, context, DimensionUtils.dpToPx(context, 48));
    }

    TextColorAdapter(String[] colors, Context context, int size) {
        super(colors, context, size);
    }

    @Override
    protected View createItemView() {
        return new View(context);
    }

    @Override
    protected void bind(View itemView, String color) {
        // parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything else, so a bad entry fails when its item is bound.
        itemView.setBackgroundColor(Color.parseColor(color));
    }
}
