package jp.co.cyberagent.android.gpuimage;

/*
 * Stand-in for the GPUImage renderer (OpenGL ES): it keeps what the editor hands it and filters no pixels.
 */
public class b_2 extends GPUImageFilter {
    /** The contrast value last set. */
    public float contrast;

    public void a(float contrast) {
        this.contrast = contrast;
    }
}
