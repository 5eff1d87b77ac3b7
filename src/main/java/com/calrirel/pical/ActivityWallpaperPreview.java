/*
 * Shows the image at the intent's URI in a zoomable view so the user can frame and rotate it.
 * Saving captures the view as a bitmap into a new file in the cache directory, and returns its
 * path under "file" with the source URI as data. Cancel, back and a failed save all leave
 * RESULT_CANCELED.
 */
package com.calrirel.pical;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.calrirel.pical.utils.WallpaperUtils;
import com.calrirel.util.BitmapUtils;
import com.calrirel.view.PersianTextView;

import java.io.File;
import java.io.IOException;

public class ActivityWallpaperPreview extends AppCompatActivity {
    SubsamplingScaleImageView imageView;

    PersianTextView cancelButton;
    PersianTextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preview);

        imageView = (SubsamplingScaleImageView) findViewById(R.id.imgBackground);
        cancelButton = (PersianTextView) findViewById(R.id.btnCancel);
        saveButton = (PersianTextView) findViewById(R.id.btnSave);

        // Starts from the image's EXIF rotation; the rotate button then sets the orientation
        // directly.
        imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);

        Uri wallpaperUri = getIntent().getData();
        File wallpaperfile = WallpaperUtils.resolveWallpaperUri(this, wallpaperUri);
        // The image is loaded only when the URI resolves to a file. Otherwise the view stays
        // empty and there is nothing to save.
        saveButton.setEnabled(wallpaperfile != null);
        if (wallpaperfile != null) {
            imageView.setImage(ImageSource.uri(wallpaperUri));
            // With center-crop as the smallest zoom, the image always covers the whole view.
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        }
        // Default result, so any exit other than a successful save reports cancel.
        setResult(RESULT_CANCELED);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();

                    Bitmap bitmap = BitmapUtils.captureView(ActivityWallpaperPreview.this, imageView);

                    // A unique name in the cache directory, so repeated saves do not overwrite
                    // each other.
                    File file = File.createTempFile("img-", "", getCacheDir());
                    BitmapUtils.saveBitmap(bitmap, file, false);


                    intent.putExtra("file", file.getAbsolutePath());
                    intent.setData(getIntent().getData());
                    setResult(RESULT_OK, intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        findViewById(R.id.btnRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 90 degrees to the orientation in use, wrapping with modulo, so 270 becomes
                // 0.
                imageView.setOrientation((imageView.getAppliedOrientation() + 90) % 360);
            }
        });

    }

}
