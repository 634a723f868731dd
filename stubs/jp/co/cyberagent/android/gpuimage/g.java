package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/*
 * Stand-in for the GPUImage renderer (OpenGL ES): it keeps what the editor hands it and filters no pixels.
 */
public class g extends GPUImageFilter {
    /** The lookup table image. */
    public Bitmap lookup;

    public void a(Bitmap lookup) {
        this.lookup = lookup;
    }
}
