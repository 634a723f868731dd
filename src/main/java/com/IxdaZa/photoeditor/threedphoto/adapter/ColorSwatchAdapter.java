/*
 * A colour swatch strip whose item side comes from the caller instead of TextColorAdapter's 48 dp
 * default.
 */
package com.IxdaZa.photoeditor.threedphoto.adapter;

import android.content.Context;

/**
 * Shows a swatch of each colour, sized to the given height.
 */
public class ColorSwatchAdapter extends TextColorAdapter {

    public ColorSwatchAdapter(String[] colors, Context context, int height) {
        super(colors, context, height);
    }
}
