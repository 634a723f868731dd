package com.IxdaZa.photoeditor.threedphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OpenPhotoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensPhoto() throws Exception {
        File photo = folder.newFile("photo.jpg");
        Bitmap b = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(photo));
        Secure_PhotoEdit_Activity_Master_ activity = Robolectric.buildActivity(Secure_PhotoEdit_Activity_Master_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Edit photo", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
