package com.IxdaZa.photoeditor.threedphoto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Starts the editor as the system does, with an EDIT intent on the photo given by -Dphoto=...,
 * under Robolectric: mvn test -Dtest=Start -Dphoto=/path/to/photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(System.getProperty("photo"))));
        Secure_PhotoEdit_Activity_Master_ editor = Robolectric.buildActivity(Secure_PhotoEdit_Activity_Master_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        System.out.println("Title: " + ((TextView) editor.findViewById(R.id.toolbar_title)).getText());
        Bitmap photo = ((GPUImageView) editor.findViewById(R.id.gpuview)).getGPUImage().c();
        View panel = editor.findViewById(R.id.rlphoto);
        System.out.println("Photo on screen: " + photo.getWidth() + "x" + photo.getHeight() + " in a " + panel.getWidth() + "x" + panel.getHeight() + " panel");
        Field assets = Secure_PhotoEdit_Activity_Master_.class.getDeclaredField("assetList");
        assets.setAccessible(true);
        System.out.println("Thumbnails: " + Arrays.toString((String[]) assets.get(editor)));
        View window = editor.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }
}
