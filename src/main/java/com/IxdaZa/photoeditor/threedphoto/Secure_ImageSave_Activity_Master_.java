/*
 * Shows the saved image full screen in a plain ImageView, decoding the file at the path of the
 * launching intent's data Uri.
 */
package com.IxdaZa.photoeditor.threedphoto;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.IxdaZa.photoeditor.threedphoto.bitmap.BitmapLoader;
import com.IxdaZa.photoeditor.threedphoto.util.DimensionUtils;

/**
 * The result screen: shows the saved image whose path is the intent data.
 */
public class Secure_ImageSave_Activity_Master_ extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen width is passed as both required sides, so a 4000x3000 file on a 1080 px
        // screen decodes with sample size 2, at 2000x1500.
        int width = DimensionUtils.getScreenWidth(this);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapLoader.loadFromFile(this, new int[]{width, width}, getIntent().getData().getPath()));
        setContentView(imageView);
    }
}
