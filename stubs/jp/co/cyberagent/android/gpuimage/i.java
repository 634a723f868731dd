package jp.co.cyberagent.android.gpuimage;

/*
 * Stand-in for the GPUImage renderer (OpenGL ES): it keeps what the editor hands it and filters no pixels.
 */
public class i extends GPUImageFilter {
    /** The sharpness value last set. */
    public float sharpness;

    public void a(float sharpness) {
        this.sharpness = sharpness;
    }
}
