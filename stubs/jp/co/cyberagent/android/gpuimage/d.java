package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the GPUImage renderer (OpenGL ES): it keeps what the editor hands it and filters no pixels.
 */
public class d extends GPUImageFilter {
    /** The filters of the group, in the order they were added. */
    public final List<GPUImageFilter> filters = new ArrayList<>();

    public void a(GPUImageFilter filter) {
        filters.add(filter);
    }
}
