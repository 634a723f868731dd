/*
 * Tests opening the editor: a valid photo appears fitted to the screen width with the shape strip
 * filled, and an unreadable file ends the activity with a toast and no image view.
 */
package com.IxdaZa.photoeditor.threedphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenPhotoTest extends EditorTest {

    @Test
    public void opensPhotoFittedToTheScreenWidth() throws Exception {
        open();
        assertEquals("Edit photo", title());
        Bitmap photo = gpuView().getGPUImage().getBitmapWithFilterApplied();
        View panel = editor.findViewById(R.id.rlphoto);
        // The test screen is 320 px wide, so the 1600x1200 photo keeps its 4:3 ratio at 320x240
        // inside a 320 px square panel.
        assertEquals(320, panel.getWidth());
        assertEquals(320, panel.getHeight());
        assertEquals(320, photo.getWidth());
        assertEquals(240, photo.getHeight());
        assertArrayEquals(new String[]{"shapes/thumb_shape_00000.png", "shapes/thumb_shape_00001.png", "shapes/thumb_shape_00002.png"}, field("assetList"));
        assertEquals(3, ((android.support.v7.widget.RecyclerView) editor.findViewById(R.id.rvselect)).getChildCount());
    }

    @Test
    public void unreadableFileShowsToast() throws Exception {
        open(writePhoto(false));
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
        // The image view field stays null when decoding fails, and isFinishing shows the activity
        // closed itself.
        assertNull(field("gpuImageView"));
        assertTrue(editor.isFinishing());
    }
}
