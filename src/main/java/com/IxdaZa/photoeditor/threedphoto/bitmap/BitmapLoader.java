/*
 * Loads bitmaps from assets, files or resources in two passes: a bounds-only decode reads the full
 * size, setSampleSize picks the largest power-of-two sample that keeps both sides at least
 * reqSize, which is {width, height}, and a second decode reads the pixels at that sample.
 */
package com.IxdaZa.photoeditor.threedphoto.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps down-sampled by a power of two, as long as both sides stay at least the
 * requested width and height.
 */
public class BitmapLoader {

    public static Bitmap loadFromAsset(Context context, int[] reqSize, String assetPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass uses it up; each
            // try-with-resources closes its own stream.
            try (InputStream in = context.getAssets().open(assetPath)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            setSampleSize(options, reqSize);
            try (InputStream in = context.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            // A missing or unreadable asset gives null, not an exception.
            return null;
        }
    }

    /** Returns null where the file can't be decoded. */
    public static Bitmap loadFromFile(Context context, int[] reqSize, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        setSampleSize(options, reqSize);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadFromResource(Context context, int[] reqSize, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        setSampleSize(options, reqSize);
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /** Turns bounds-only options into options that decode at the chosen sample size. */
    private static void setSampleSize(BitmapFactory.Options options, int[] reqSize) {
        int sampleSize = 1;
        // Doubles while halving once more still leaves both sides at or above the request; for
        // 1600x1200 and {320, 320}, 800x600 passes so the size becomes 2, then 400x300 fails on
        // height, giving 2. A failed bounds pass leaves outWidth at -1, so the size stays 1.
        while (options.outWidth / (sampleSize * 2) >= reqSize[0] && options.outHeight / (sampleSize * 2) >= reqSize[1]) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        // Clearing inJustDecodeBounds makes the next decode return pixels instead of only filling
        // the size fields.
        options.inJustDecodeBounds = false;
    }
}
