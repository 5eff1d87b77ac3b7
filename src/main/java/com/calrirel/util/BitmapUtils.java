/*
 * Loads, converts, captures and saves Android bitmaps, and no state is shared between calls.
 * loadFromUri reads a content URI through decodeStream twice when scaling down: once for the size
 * only, then for the pixels at a power-of-two sample size. It then resizes exactly so the longer
 * side is SCALED_SIZE. toByteArray and decodeBytes turn a bitmap into PNG bytes and back.
 * captureView and fromDrawable draw a view or drawable into a new ARGB_8888 bitmap, and loadBitmap
 * and saveBitmap work on files.
 */
package com.calrirel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /** The longer side of a picture loaded with scaleDown, small enough to store in a database row. */
    private static final int SCALED_SIZE = 512;

    /**
     * Null when the picture can't be read.
     */
    public static Bitmap loadFromUri(Context context, Uri uri, boolean scaleDown) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (scaleDown) {
                // With inJustDecodeBounds set, the decoder fills only outWidth and outHeight and
                // returns no pixels, so a large picture is never held in memory at full size.
                options.inJustDecodeBounds = true;
                decodeStream(context, uri, options);
                options.inJustDecodeBounds = false;
                // The sample size doubles while half the sampled longer side is still at least
                // 512, using integer division. For a 4000 px side: 4000/2=2000 gives 2,
                // 4000/4=1000 gives 4, and 4000/8=500 stops there, so the decode is about 1000 px.
                // That keeps at least 512 px for the exact scaling below. A 1000 px side stays at
                // 1, since 1000/2=500.
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / (2 * options.inSampleSize) >= SCALED_SIZE) {
                    options.inSampleSize *= 2;
                }
            }
            // The URI is opened again, because decodeStream closed the stream used by the bounds
            // pass.
            Bitmap bitmap = decodeStream(context, uri, options);
            // A null from the decoder, for data it can't read, passes straight through. Without
            // scaleDown the picture comes back at full size.
            if (bitmap == null || !scaleDown) return bitmap;
            // The scale is taken from the decoded size: a decoded 1000x750 gives 0.512, hence
            // 512x384. At scale 1 or more the picture is returned as decoded and never enlarged.
            float scale = (float) SCALED_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale >= 1) return bitmap;
            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        } catch (IOException | SecurityException e) {
            // SecurityException covers a URI the app may not read; both it and IOException end in
            // null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each call opens its own stream and closes it in finally, even when decoding throws.
     */
    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * PNG, so transparent parts stay transparent.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap decodeBytes(byte[] bytes) {
        // The whole array is decoded, and the result is null when the bytes are no image format
        // BitmapFactory knows.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The view as it is drawn now, at its laid-out size.
     */
    public static Bitmap captureView(Activity activity, View view) {
        // Only a laid-out view works here: with zero width or height, createBitmap throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Also draws drawables that are not bitmaps, such as shapes and vectors.
     */
    public static Bitmap loadResourceBitmap(Context context, @DrawableRes int resId) {
        return fromDrawable(context, ContextCompat.getDrawable(context, resId));
    }

    /**
     * Drawn into a new bitmap, so a tint set on the drawable shows in it.
     */
    public static Bitmap fromDrawable(Context context, Drawable drawable) {
        // Drawables without an intrinsic size, such as colour drawables, report -1, so they get a
        // 48 dp square instead, which is 96 px at density 2.
        int size = DisplayUtils.dpToPx(context, 48);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw; a drawable with empty bounds draws nothing.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Null when the file can't be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * As PNG, or as JPEG when png is false (smaller for photos).
     */
    public static void saveBitmap(Bitmap bitmap, File file, boolean png) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The quality 90 applies to JPEG only. The stream is closed in finally, even when
            // compress throws.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
