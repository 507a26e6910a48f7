package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Android-Image-Cropper's CropImageActivity (not served by any registry here); written from this app's
 * calls. It crops at once, without a screen: the largest centred region of the asked aspect ratio (the whole image
 * when the ratio is not fixed), written in the asked format (JPEG by default) and quality (90 by default) to a cache
 * file. It finishes with RESULT_OK and the file's Uri as the result data, or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE
 * and the exception.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                throw new IOException("Cannot decode " + intent.getData());
            }
            int width = source.getWidth();
            int height = source.getHeight();
            if (intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)) {
                long x = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
                long y = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
                if (width * y > height * x) {
                    width = (int) (height * x / y);
                } else {
                    height = (int) (width * y / x);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            Bitmap.CompressFormat format = (Bitmap.CompressFormat) intent.getSerializableExtra(CropImage.EXTRA_FORMAT);
            if (format == null) {
                format = Bitmap.CompressFormat.JPEG;
            }
            String extension = format == Bitmap.CompressFormat.JPEG ? "jpg" : format.name().toLowerCase();
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + "." + extension);
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(format, intent.getIntExtra(CropImage.EXTRA_QUALITY, 90), out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
