// Stand-in for uCrop's crop screen: with no crop UI, it crops the source at once to the frame the
// options start with (the centred largest rectangle of the aspect ratio for "fixedRatio", else the
// whole image), scales it down to the max result size, writes it to the output URI and returns the
// output URI and size.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.view.OverlayView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Uri input = extras.getParcelable(UCrop.EXTRA_INPUT_URI);
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        getWindow().setStatusBarColor(extras.getInt(UCrop.Options.EXTRA_STATUS_BAR_COLOR, getWindow().getStatusBarColor()));
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                throw new IOException("cannot decode " + input);
            }
            int width = source.getWidth();
            int height = source.getHeight();
            float ratioX = extras.getFloat(UCrop.Options.EXTRA_ASPECT_RATIO_X);
            float ratioY = extras.getFloat(UCrop.Options.EXTRA_ASPECT_RATIO_Y);
            if ("fixedRatio".equals(OverlayView.cropType) && ratioX > 0 && ratioY > 0) {
                float ratio = ratioX / ratioY;
                if ((float) width / height > ratio) {
                    width = Math.round(height * ratio);
                } else {
                    height = Math.round(width / ratio);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            int maxX = extras.getInt(UCrop.Options.EXTRA_MAX_SIZE_X);
            int maxY = extras.getInt(UCrop.Options.EXTRA_MAX_SIZE_Y);
            if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
                float scale = Math.min((float) maxX / width, (float) maxY / height);
                width = Math.max(1, Math.round(width * scale));
                height = Math.max(1, Math.round(height * scale));
                cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
            }
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                    extras.getString(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME, Bitmap.CompressFormat.JPEG.name()));
            try (OutputStream out = new FileOutputStream(output.getPath())) {
                cropped.compress(format, extras.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), out);
            }
            // Only the output URI and size are returned here; uCrop also returns the crop aspect
            // ratio and the X and Y offsets of the crop.
            setResult(RESULT_OK, new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, width)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, height));
        } catch (IOException e) {
            // A failed crop sets no result here, so the caller gets RESULT_CANCELED with no data;
            // uCrop instead returns UCrop.RESULT_ERROR with the throwable under EXTRA_ERROR.
            e.printStackTrace();
        }
        finish();
    }
}
