/*
 * Runs the editor's tools end to end: frames, lookup effects, the adjust slider chain with its
 * confirm and back behaviour, and touch blur with its confirm and discard paths. Each test opens a
 * fresh editor on the checkerboard photo, drives it through EditorTest's helpers, and checks the
 * resulting views or the GPUImage filter, reading filter settings from the library's private
 * fields.
 */
package com.IxdaZa.photoeditor.threedphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.IxdaZa.photoeditor.threedphoto.util.EmptyFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest extends EditorTest {

    private GPUImageFilter filter() {
        return gpuView().getFilter();
    }

    /** A value that the library's filter keeps in a private field of its class. */
    private static float value(GPUImageFilter filter, String name) throws Exception {
        // Reads the field declared by the filter's own class, so name must be declared there and
        // not in a superclass.
        return EditorTest.<Float>field(filter, name);
    }

    @Test
    public void frameIsPutOnAndCleared() throws Exception {
        open();
        click(R.id.icframe);
        assertEquals("Frames", title());
        ImageView frame = editor.findViewById(R.id.ivframe);
        tapItem(R.id.rvselect, 1);
        // The frame at position 1 is expected to load 512 px wide, and position 0 to leave a
        // BitmapDrawable holding no bitmap.
        assertEquals(512, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
        tapItem(R.id.rvselect, 0);
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    @Test
    public void effectSetsLookupFilterAndFirstClearsIt() throws Exception {
        open();
        click(R.id.iceffect);
        assertEquals("Effects", title());
        RecyclerView strip = editor.findViewById(R.id.rvselect);
        assertEquals(3, strip.getAdapter().getItemCount());
        tapItem(R.id.rvselect, 1);
        // An effect is expected as a group holding one lookup filter, whose lookup bitmap is 64 px
        // wide.
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter()).getFilters();
        assertEquals(1, filters.size());
        assertEquals(64, ((GPUImageLookupFilter) filters.get(0)).getBitmap().getWidth());
        tapItem(R.id.rvselect, 0);
        // Position 0 replaces the group with EmptyFilter, so no effect remains.
        assertTrue(filter() instanceof EmptyFilter);
    }

    /** Releases the slider at a step, as a finger lifted there. */
    private void slide(int step) {
        SeekBar slider = editor.findViewById(R.id.sbslider);
        // The track runs between the paddings in 12 steps, so step n sits n twelfths along; a 300
        // px slider with 10 px paddings puts step 6 at 10 + 6 * 280 / 12 = 150.
        float x = slider.getPaddingLeft() + step * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) / 12f;
        touch(slider, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f);
    }

    @Test
    public void adjustBuildsTheChainAndBackRestoresConfirmedSteps() throws Exception {
        open();
        click(R.id.icadjust);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlslider).getVisibility());
        assertEquals("Exposure", title());
        // Exposure opens at step 6 of 12 showing 0, the middle of the range.
        assertEquals(6, ((SeekBar) editor.findViewById(R.id.sbslider)).getProgress());
        assertEquals("0", ((TextView) editor.findViewById(R.id.tvslider)).getText().toString());
        // Two steps above the middle, shown as 2 and expected below as exposure 0.8, which is 0.4
        // a step.
        slide(8);
        int[] buttons = {R.id.ivchangecontrast, R.id.ivchangesharpen, R.id.ivchangehighlight, R.id.ivchangeshadow, R.id.ivchangetemperature, R.id.ivchangevignette};
        String[] titles = {"Contrast", "Sharpen", "Highlight", "Shadow", "Temperature", "Vignette"};
        int[] steps = {5, 12, 5, 5, 12, 12};
        for (int n = 0; n < buttons.length; n++) {
            click(buttons[n]);
            assertEquals(titles[n], title());
            slide(steps[n]);
        }
        // Coming back to exposure shows the step already chosen rather than resetting it.
        click(R.id.ivchangeexposure);
        assertEquals(8, ((SeekBar) editor.findViewById(R.id.sbslider)).getProgress());
        assertEquals("2", ((TextView) editor.findViewById(R.id.tvslider)).getText().toString());
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) filter()).getFilters();
        // One filter per control in button order, with highlight and shadow sharing one
        // HighlightShadowFilter, so seven controls give six filters.
        assertEquals(6, chain.size());
        assertEquals(0.8f, value((GPUImageExposureFilter) chain.get(0), "exposure"), 1e-5);
        assertEquals(1.5f, value((GPUImageContrastFilter) chain.get(1), "contrast"), 1e-5);
        assertEquals(1.2f, value((GPUImageSharpenFilter) chain.get(2), "sharpness"), 1e-5);
        assertEquals(0.6f, value((GPUImageHighlightShadowFilter) chain.get(3), "highlights"), 1e-5);
        assertEquals(0.4f, value((GPUImageHighlightShadowFilter) chain.get(3), "shadows"), 1e-5);
        assertEquals(7400f, value((GPUImageWhiteBalanceFilter) chain.get(4), "temperature"), 1e-3);
        assertEquals(0.88f, value((GPUImageVignetteFilter) chain.get(5), "vignetteEnd"), 1e-5);
        // The crop menu item confirms the open tool: the slider panel closes and the chain is
        // kept.
        menu(R.id.menu_crop);
        assertEquals(View.GONE, editor.findViewById(R.id.rlslider).getVisibility());

        // cooler steps go 200 each; back returns to the confirmed chain
        click(R.id.icadjust);
        click(R.id.ivchangetemperature);
        // The slider opens at the confirmed step 12 rather than at a default.
        assertEquals(12, ((SeekBar) editor.findViewById(R.id.sbslider)).getProgress());
        slide(0);
        assertEquals(3800f, value(((GPUImageFilterGroup) filter()).getFilters().get(4), "temperature"), 1e-3);
        back();
        // Back closes the tool and the title returns to the main screen.
        assertEquals("Edit photo", title());
        assertEquals(7400f, value(((GPUImageFilterGroup) filter()).getFilters().get(4), "temperature"), 1e-3);
    }

    @Test
    public void blurKeepsADiscSharpAroundTheTouch() throws Exception {
        open();
        // The bitmap now shown; the checks below compare this object by identity, not by pixels,
        // to prove nothing replaced it.
        Bitmap photo = gpuView().getGPUImage().getBitmapWithFilterApplied();
        click(R.id.icblur);
        assertEquals("Blur", title());
        // check with no blur made keeps the photo
        menu(R.id.menu_crop);
        // Reference equality shows that confirming with no blur made kept the very same bitmap.
        assertTrue(gpuView().getGPUImage().getBitmapWithFilterApplied() == photo);
        click(R.id.icblur);
        ImageView preview = editor.findViewById(R.id.ivblur);
        // The blur preview starts as the photo object itself.
        assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap() == photo);
        // A down alone starts the blur work in the background, so the test polls until the preview
        // changes.
        touch(preview, MotionEvent.ACTION_DOWN, 100, 120);
        waitFor(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap() != photo);
        Bitmap blurred = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // the mask is a disc 2/5 of the screen wide (128 px) centred on the touch
        for (int[] p : new int[][]{{100, 120}, {100 + 60, 120}, {100, 120 - 60}}) {
            assertEquals(photo.getPixel(p[0], p[1]), blurred.getPixel(p[0], p[1]));
        }
        // These lie outside the disc, e.g. (150, 170) is about 70.7 px away, and must differ in
        // red by over 60 where the blur mixes the black and white squares.
        for (int[] p : new int[][]{{100 + 50, 120 + 50}, {250, 120}, {100, 230}}) {
            assertTrue(Math.abs(Color.red(blurred.getPixel(p[0], p[1])) - Color.red(photo.getPixel(p[0], p[1]))) > 60);
        }
        // Home discards the blur: the panel closes and the photo is still the original object.
        menu(android.R.id.home);
        assertEquals(View.GONE, editor.findViewById(R.id.rlblur).getVisibility());
        assertTrue(gpuView().getGPUImage().getBitmapWithFilterApplied() == photo);
        // nor does a discarded blur come back with the next check
        click(R.id.icblur);
        menu(R.id.menu_crop);
        assertTrue(gpuView().getGPUImage().getBitmapWithFilterApplied() == photo);

        click(R.id.icblur);
        // near the corner the disc is clipped by the photo's edge
        touch(preview, MotionEvent.ACTION_DOWN, 310, 230);
        waitFor(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap() != photo);
        Bitmap second = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The touch point itself stays sharp even with part of the disc cut off.
        assertEquals(photo.getPixel(310, 230), second.getPixel(310, 230));
        menu(R.id.menu_crop);
        // Confirming puts the blurred bitmap object itself in place of the photo.
        assertTrue(gpuView().getGPUImage().getBitmapWithFilterApplied() == second);
    }
}
