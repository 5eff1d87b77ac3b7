/*
 * Lets the user choose the calendar background, previewed behind a calendar image passed in as
 * bytes. themeMode follows what the preview holds: 0 the month wallpaper, 1 a picked photo, 2 a
 * solid color. A photo goes from the gallery to ActivityWallpaperPreview for framing, and comes
 * back as a file path that is loaded into the preview. saveTheme stores the result from the
 * preview's drawable and returns RESULT_OK.
 */
package com.calrirel.pical;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrirel.pical.utils.ColorPickerTheme;
import com.calrirel.pical.utils.WallpaperUtils;
import com.calrirel.pical.view.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.calrirel.util.ActivityLauncher;
import com.calrirel.util.BitmapUtils;
import com.calrirel.util.FontManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityTheme extends AppCompatActivity {
    ImageView backgroundView;
    RecyclerView themesList;
    ThemeAdapter themeAdapter;
    /**
     * Request codes that let onActivityResult tell the gallery pick apart from the framing
     * screen's result.
     */
    private int pickImageRequest = 1112;
    /**
     * Same numbering as ThemeItem.type and the value stored under PREF_THEME_TYPE.
     */
    int themeMode = 0;

    /**
     * Month whose default wallpaper is shown; from the month extra, 1 when absent.
     */
    int month = 1;
    private int cropImageRequest = 100;

    /**
     * For an image the bitmap reaches WallpaperUtils only if the view holds a BitmapDrawable, and
     * for a color only if it holds a ColorDrawable. The type is stored in every case before the
     * screen closes.
     */
    private void saveTheme() {
        switch (themeMode) {
            case 1:
                Drawable image = backgroundView.getDrawable();
                if (image instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) image).getBitmap();

                    WallpaperUtils.saveWallpaper(this, bitmap);
                }
                break;
            case 2:
                Drawable drawable = backgroundView.getDrawable();
                if (drawable instanceof ColorDrawable) {
                    int color = ((ColorDrawable) drawable).getColor();
                    AppPrefs.setIntPref(this, AppPrefs.PREF_THEME_COLOR, color);
                }
                break;
        }
        AppPrefs.setIntPref(this, AppPrefs.PREF_THEME_TYPE, themeMode);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery URI is not shown directly; it goes to ActivityWallpaperPreview, which
        // returns the path of the framed image.
        if (requestCode == pickImageRequest && resultCode == RESULT_OK
                && data != null && data.getData() != null) {


            Uri imageUri = data.getData();

            Intent intent = new Intent();
            intent.setData(imageUri);
            ActivityLauncher.startActivityForResultWithIntent(this, ActivityWallpaperPreview.class, intent, cropImageRequest);


        } else if (requestCode == cropImageRequest && resultCode == RESULT_OK) {

            // Any failure here, including a null intent or an unreadable file, is printed and
            // leaves the preview and themeMode as they were.
            try {
                Bitmap backgroundBitmap;


                String filePath = data.getStringExtra("file");
                backgroundBitmap = BitmapUtils.loadBitmap(filePath);

                backgroundView.setScaleType(ScaleType.FIT_XY);
                backgroundView.setImageBitmap(backgroundBitmap);
                // Set only once the bitmap is on screen, so saveTheme finds a BitmapDrawable.
                themeMode = 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The caller passes the calendar as image bytes and the month number; the calendar image
        // sits over the background preview.
        byte[] bmpBytes = getIntent().getByteArrayExtra("calendar");
        month = getIntent().getIntExtra("month", 1);
        Bitmap bitmap = BitmapUtils.decodeBytes(bmpBytes);
        backgroundView = (ImageView) findViewById(R.id.imgBackground);
        ImageView calendarView = (ImageView) findViewById(R.id.imgCalendar);
        themesList = (RecyclerView) findViewById(R.id.lstThemes);


        // themeMode starts as the stored type while the preview starts from the month background;
        // a choice from the list changes both.
        themeMode = AppPrefs.getIntPref(this, AppPrefs.PREF_THEME_TYPE, 0);
        calendarView.setImageBitmap(bitmap);
        WallpaperUtils.setMonthBackground(this, month, backgroundView);

        // Items appear as image, color, then restore; their types match the themeMode values.
        List<ThemeItem> list = new ArrayList<>();
        list.add(new ThemeItem(1, getResources().getDrawable(R.drawable.picture_36)));
        list.add(new ThemeItem(2, getResources().getDrawable(R.drawable.palette_36)));
        list.add(new ThemeItem(0, getResources().getDrawable(R.drawable.ic_restore_white_36dp)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        themesList.setLayoutManager(layoutManager);
        themeAdapter = new ThemeAdapter(R.layout.list_item_themes, list);
        themesList.setAdapter(themeAdapter);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setTypeface(FontManager.getTypeface(this, FontManager.fontVazir), Typeface.BOLD);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveTheme();
            }
        });
    }

    class ThemeAdapter extends BaseQuickAdapter<ThemeItem, BaseViewHolder> {

        public ThemeAdapter(int layoutResId, List<ThemeItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ThemeItem item) {
            bindItem(helper, item);
        }

        /**
         * Type 3 items are stretched to fill; the others are centered.
         */
        protected void bindItem(final BaseViewHolder holder, ThemeItem item) {
            final ImageView imageView = (ImageView) holder.getView(R.id.img);
            if (item.type != 3)
                imageView.setScaleType(ScaleType.CENTER);
            else
                imageView.setScaleType(ScaleType.FIT_XY);

            imageView.setImageDrawable(item.drawable);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Drawable drawable;
                    // Reads the item at the holder's position at click time rather than the one
                    // bound earlier, so a moved item keeps its own action.
                    switch (getItem(holder.getAdapterPosition()).type) {
                        case 0:
                            // Restore takes effect at once: month wallpaper and mode 0.
                            drawable = WallpaperUtils.loadMonthWallpaper(ActivityTheme.this, month);
                            backgroundView.setScaleType(ScaleType.FIT_XY);
                            backgroundView.setImageDrawable(drawable);
                            themeMode = 0;
                            break;
                        case 1:
                            // Only opens the gallery; themeMode becomes 1 later in
                            // onActivityResult, once the framed image is back.
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, pickImageRequest);
                            break;
                        case 2:

                            // Opens on the saved color, or on the primary color when none is
                            // saved, with presets and without an alpha slider.
                            ColorPickerDialog colorPicker = ColorPickerDialog.newBuilder()
                                    .setShowAlphaSlider(false)
                                    .setAllowPresets(true)
                                    .setColor(AppPrefs.getIntPref(ActivityTheme.this, AppPrefs.PREF_THEME_COLOR, getResources().getColor(R.color.mycolorPrimary)))
                                    .setTheme(ColorPickerTheme.getTheme(ActivityTheme.this)).create();

                            colorPicker.setListener(new ColorPickerDialogListener() {
                                @Override
                                public void onDialogDismissed(int dialogId) {

                                }

                                @Override
                                public void onColorSelected(int position, int color) {
                                    // saveTheme reads the color back from this ColorDrawable.
                                    backgroundView.setImageDrawable(new ColorDrawable(color));
                                    themeMode = 2;
                                }
                            });

                            colorPicker.show(getSupportFragmentManager(), "color-picker-text");
                            break;
                    }
                }

            });
        }
    }

    /**
     * type picks the action in bindItem, and drawable is the icon shown for it.
     */
    class ThemeItem {
        public int type;
        public Drawable drawable;

        public ThemeItem(int type, Drawable drawable) {
            this.type = type;
            this.drawable = drawable;
        }
    }

}
