/*
 * getBitmapWithFilterApplied returns the stored image unfiltered, unlike GPUImage, which renders
 * it through the filter.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/*
 * Stand-in for the GPUImage renderer (OpenGL ES): it keeps what the editor hands it and filters no pixels.
 */
public class GPUImage {
    Bitmap image;

    /** The current image, as no filter is applied here. */
    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
