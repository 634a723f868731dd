package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/*
 * Stand-in for the GPUImage renderer (OpenGL ES): it keeps what the editor hands it and filters no pixels.
 */
public class k extends GPUImageFilter {
    /** Vignette filter values. */
    public final PointF center;
    public final float[] color;
    public final float start;
    public final float end;

    public k(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }
}
