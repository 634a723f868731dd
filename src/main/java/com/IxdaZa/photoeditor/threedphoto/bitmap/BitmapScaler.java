/*
 * Bitmap helpers: filtered scaling to an exact size, and cutting a mask-shaped region out of a
 * larger bitmap.
 */
package com.IxdaZa.photoeditor.threedphoto.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapScaler {

    public static Bitmap scale(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Returns a mask-sized bitmap holding src's pixels from offset (x, y), kept where the mask is
     * opaque and clear elsewhere. Past src's edge it stays clear.
     */
    public static Bitmap maskRegion(Bitmap src, Bitmap mask, int x, int y) {
        Bitmap region = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(region);
        // Drawing at (-x, -y) puts src's pixel (x, y) at the region's origin; anything past src's
        // edge stays transparent.
        canvas.drawBitmap(src, -x, -y, null);
        Paint paint = new Paint();
        // DST_IN keeps the src pixels already drawn, weighted by the mask's alpha, so transparent
        // mask pixels clear the region.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return region;
    }
}
