package jp.co.cyberagent.android.gpuimage;

/*
 * Stand-in for the GPUImage renderer (OpenGL ES): it keeps what the editor hands it and filters no pixels.
 */
public class e extends GPUImageFilter {
    /** The exposure value last set. */
    public float exposure;

    public void a(float exposure) {
        this.exposure = exposure;
    }
}
