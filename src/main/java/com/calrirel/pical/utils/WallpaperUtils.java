/*
 * Picks the calendar background drawable from PREF_THEME_TYPE. Type 1 loads wallpaper.png from the
 * app's files directory, type 2 builds a ColorDrawable, and anything else, or a failed load, uses
 * the month's own picture. saveWallpaper writes that same file. resolveWallpaperUri turns a picked
 * image URI into a readable file.
 */
package com.calrirel.pical.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.R;
import com.calrirel.util.BitmapUtils;

import java.io.File;
import java.io.IOException;

/**
 * The calendar's background: the month's own picture, a picture the user saved, or a colour, as
 * PREF_THEME_TYPE says (0, 1, 2).
 */
public class WallpaperUtils {

    /**
     * Index 0 holds month 1.
     */
    private static final int[] MONTH_WALLPAPERS = {R.drawable.wallpaper_month_1, R.drawable.wallpaper_month_2,
            R.drawable.wallpaper_month_3, R.drawable.wallpaper_month_4, R.drawable.wallpaper_month_5,
            R.drawable.wallpaper_month_6, R.drawable.wallpaper_month_7, R.drawable.wallpaper_month_8,
            R.drawable.wallpaper_month_9, R.drawable.wallpaper_month_10, R.drawable.wallpaper_month_11,
            R.drawable.wallpaper_month_12};

    private static File wallpaperFile(Context context) {
        // One fixed file in internal storage: saveWallpaper overwrites it and theme type 1 reads
        // it back.
        return new File(context.getFilesDir(), "wallpaper.png");
    }

    /**
     * Shows the saved theme for the Persian month (1..12). A saved picture that can't be read
     * falls back to the month's picture.
     */
    public static void setMonthBackground(Context context, int month, ImageView imageView) {
        int type = AppPrefs.getIntPref(context, AppPrefs.PREF_THEME_TYPE, 0);
        Drawable drawable = null;
        if (type == 1) {
            // A missing or unreadable file gives a null bitmap and leaves drawable null.
            Bitmap bitmap = BitmapUtils.loadBitmap(wallpaperFile(context).getAbsolutePath());
            if (bitmap != null)
                drawable = new BitmapDrawable(context.getResources(), bitmap);
        } else if (type == 2) {
            drawable = new ColorDrawable(AppPrefs.getIntPref(context, AppPrefs.PREF_THEME_COLOR,
                    context.getResources().getColor(R.color.mycolorPrimary)));
        }
        // Reached for type 0, for unknown types and for a failed picture load.
        if (drawable == null)
            drawable = loadMonthWallpaper(context, month);
        // FIT_XY stretches the drawable to fill the view, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(drawable);
    }

    public static Drawable loadMonthWallpaper(Context context, int month) {
        // Month 1 maps to index 0 and month 12 to index 11. Month 0 gives (-1 + 12) % 12 = 11, and
        // month 13 gives 0.
        return context.getResources().getDrawable(MONTH_WALLPAPERS[(month - 1 + 12) % 12]);
    }

    public static void saveWallpaper(Context context, Bitmap bitmap) {
        try {
            // A failure is only logged, so the caller is not told.
            BitmapUtils.saveBitmap(bitmap, wallpaperFile(context), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file behind a picked picture (a file URI or a media-store entry), or null when there is
     * none.
     */
    public static File resolveWallpaperUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        String path = null;
        // A file URI gives its path directly; any other URI is queried for the media-store DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                // Only the first row is read; an empty cursor leaves path null.
                if (cursor.moveToFirst())
                    path = cursor.getString(0);
                cursor.close();
            }
        }
        // Returns a file only when the path names an existing regular file.
        return path != null && new File(path).isFile() ? new File(path) : null;
    }
}
