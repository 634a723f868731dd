package jp.co.cyberagent.android.gpuimage;

/*
 * Stand-in for the GPUImage renderer (OpenGL ES): it keeps what the editor hands it and filters no pixels.
 */
public class f extends GPUImageFilter {
    /** Highlight/shadow filter values. */
    public float shadows;
    public float highlights;

    public void a(float shadows) {
        this.shadows = shadows;
    }

    public void b(float highlights) {
        this.highlights = highlights;
    }
}
