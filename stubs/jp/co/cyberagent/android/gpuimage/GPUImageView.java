/*
 * setFilter only stores the filter, and onDraw paints the image unscaled with Canvas, unlike
 * GPUImage, which renders it through the filter with OpenGL ES.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/*
 * Stand-in for the GPUImage renderer (OpenGL ES): it keeps what the editor hands it and filters no pixels.
 */
public class GPUImageView extends View {
    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the image at the view's top left corner, at its own size. */
    public void setImage(Bitmap image) {
        gpuImage.image = image;
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void requestRender() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gpuImage.image != null) {
            canvas.drawBitmap(gpuImage.image, 0, 0, null);
        }
    }
}
