package jp.co.cyberagent.android.gpuimage;

/*
 * Stand-in for the GPUImage renderer (OpenGL ES): it keeps what the editor hands it and filters no pixels.
 */
public class l extends GPUImageFilter {
    /** The white balance value last set. */
    public float temperature;

    public void a(float temperature) {
        this.temperature = temperature;
    }
}
