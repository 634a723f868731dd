/*
 * Runs the editor on a photo file named by the photo system property and prints what it shows: a
 * toast if one appeared, otherwise the title, the displayed photo and panel sizes, the thumbnail
 * asset list, and the path of a PNG capture of the whole window. It asserts nothing and fails only
 * if a step throws.
 */
package com.IxdaZa.photoeditor.threedphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the editor as the system does, with an EDIT intent on the photo given by -Dphoto=...,
 * under Robolectric: mvn test -Dtest=Start -Dphoto=/path/to/photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends EditorTest {

    @Test
    public void start() throws Exception {
        // With no photo property the File constructor gets null and throws NullPointerException.
        open(new File(System.getProperty("photo")));
        // Any toast ends the run after it is printed.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        System.out.println("Title: " + title());
        // The bitmap last handed to setImage, unfiltered; null if none was.
        Bitmap photo = gpuView().getGPUImage().getBitmapWithFilterApplied();
        View panel = editor.findViewById(R.id.rlphoto);
        System.out.println("Photo on screen: " + photo.getWidth() + "x" + photo.getHeight() + " in a " + panel.getWidth() + "x" + panel.getHeight() + " panel");
        System.out.println("Thumbnails: " + Arrays.toString((String[]) field("assetList")));
        View window = editor.getWindow().getDecorView();
        // Sized from the decor view; a zero width or height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // Resolved against the working directory; if target is missing, FileOutputStream throws
        // FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }
}
