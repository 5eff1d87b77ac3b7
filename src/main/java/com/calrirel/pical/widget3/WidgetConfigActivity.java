/*
 * Base screen for configuring a newly placed widget. It loads the saved colors, transparency and
 * flags under "pref_<widget key>_" names, inflates the subclass's preview layout over the
 * wallpaper, and lets the user pick colors, transparency, 24-hour time and Persian digits. Every
 * change calls onColorChanged so a subclass can redraw its preview. OK saves the values,
 * broadcasts an update to the widget's provider and returns RESULT_OK with the id. Cancel, or a
 * missing id, leaves RESULT_CANCELED.
 */
package com.calrirel.pical.widget3;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.calrirel.pical.R;
import com.calrirel.pical.utils.ColorPickerTheme;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.calrirel.pical.view.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.calrirel.util.DisplayUtils;
import com.calrirel.util.FontManager;
import com.calrirel.util.PersianFormatter;
import com.calrirel.view.PersianTextView;

public abstract class WidgetConfigActivity extends AppCompatActivity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id; in that case onCreate
     * finishes at once.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    SharedPreferences prefs;
    int textColor;
    int textColor2;
    int backColor;
    /**
     * Holds an alpha value in 0..255, stored under the "_backtrans" key and applied with
     * setImageAlpha.
     */
    int backTransparency;
    ColorPanelView backColorPanel;
    ColorPanelView textColorPanel;
    ColorPanelView textColor2Panel;
    boolean showTime24h = true;
    boolean showPersianNumber = true;

    /**
     * The inflated preview layout, null until onCreate inflates the stub; previewDate and
     * previewText need it set.
     */
    View contentView;

    /**
     * Forms the middle of every preference key; it must match the prefix the widget's update code
     * reads.
     */
    protected abstract String getWidgetKey();

    protected abstract Class<?> getWidgetClass();

    protected abstract int getLayoutResId();

    /**
     * A value of 1 adds 38dp margins above and below the preview.
     */
    protected abstract int getLayoutStyle();

    /**
     * Runs once, at the end of a successful onCreate, after all views and listeners are in place.
     */
    protected void onConfigReady() {

    }

    /**
     * Called once at setup and again after every color, switch or transparency change, so a
     * subclass can redraw its preview from the fields.
     */
    protected void onColorChanged() {

    }

    /**
     * Tints the preview's background as the widgets do and shows the date in it.
     */
    protected void previewDate(String date, int color) {
        ImageView background = (ImageView) contentView.findViewById(R.id.widget_background);
        background.setColorFilter(backColor);
        background.setImageAlpha(backTransparency);
        previewText(R.id.txtPersianDate, date, 18, color);
    }

    /**
     * Applies the Persian-digit choice before drawing, so the preview follows the switch state at
     * the moment of the call.
     */
    protected void previewText(int id, String text, int size, int color) {
        if (showPersianNumber)
            text = PersianFormatter.toPersianDigits(text);
        ((ImageView) contentView.findViewById(id)).setImageBitmap(TextBitmapRenderer.renderText(this, text, FontManager.fontByekan, size, color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the result to canceled first means a back press or an early finish leaves the
        // widget unplaced.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_widget_config1);

        prefs = getSharedPreferences("widget", Context.MODE_PRIVATE);

        textColor = prefs.getInt("pref_" + getWidgetKey() + "_textColor", getResources().getColor(R.color.white));
        textColor2 = prefs.getInt("pref_" + getWidgetKey() + "_textColor2", getResources().getColor(R.color.md_lime_500));
        backColor = prefs.getInt("pref_" + getWidgetKey() + "_backColor", getResources().getColor(R.color.default_widget_backcolor));
        backTransparency = prefs.getInt("pref_" + getWidgetKey() + "_backtrans", getResources().getInteger(R.integer.default_widget_backcolor_trans));
        showTime24h = prefs.getBoolean("pref_" + getWidgetKey() + "_showTime24h", true);
        showPersianNumber = prefs.getBoolean("pref_" + getWidgetKey() + "_showPersianNumber", true);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Without a widget id there is nothing to configure, so the screen closes with the
        // canceled result set above.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish();
        else {

            View lytClrBackground = findViewById(R.id.lytClrBackground);
            View lytClrText = findViewById(R.id.lytClrText);
            View lytClrText2 = findViewById(R.id.lytClrText2);

            textColorPanel = (ColorPanelView) findViewById(R.id.clrText);
            textColor2Panel = (ColorPanelView) findViewById(R.id.clrText2);
            backColorPanel = (ColorPanelView) findViewById(R.id.clrBackground);

            final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
            AppCompatButton btnCancel = (AppCompatButton) findViewById(R.id.btnCancel);
            AppCompatButton btnOk = (AppCompatButton) findViewById(R.id.btnOK);
            final SeekBar seekTransparency = (SeekBar) findViewById(R.id.seekTransparency);

            final SwitchCompat chkTime = (SwitchCompat) findViewById(R.id.chkTime);
            final SwitchCompat chkNumber = (SwitchCompat) findViewById(R.id.chkPersianNumber);
            final PersianTextView txtTransparency = (PersianTextView) findViewById(R.id.txtTransparencyValue);

            textColorPanel.setColor(textColor);
            textColor2Panel.setColor(textColor2);
            backColorPanel.setColor(backColor);
            chkTime.setChecked(showTime24h);
            chkNumber.setChecked(showPersianNumber);

            lytClrText.setOnClickListener(textColorListener);
            lytClrText2.setOnClickListener(textColor2Listener);
            lytClrBackground.setOnClickListener(backColorListener);

            // Both switches only update the field and refresh the preview; nothing is saved until
            // OK is pressed.
            chkTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    showTime24h = b;
                    onColorChanged();
                }
            });
            chkNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    showPersianNumber = b;
                    onColorChanged();
                }
            });

            // The preview must be inflated before the first onColorChanged, because previewDate
            // and previewText look up views in contentView.
            ViewStub stub = (ViewStub) findViewById(R.id.stub);
            stub.setLayoutResource(getLayoutResId());
            contentView = stub.inflate();

            if (getLayoutStyle() == 1) {
                if (contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams cParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                    cParams.setMargins(0, DisplayUtils.dpToPx(this, 38), 0, DisplayUtils.dpToPx(this, 38));
                    contentView.requestLayout();
                }
            }

            // The user's wallpaper becomes the preview backdrop; any failure to read it is only
            // printed, and the preview shows without it.
            try {
                WallpaperManager wm = WallpaperManager.getInstance(this);
                Drawable bg = wm.getDrawable();
                frameLayout.setBackground(bg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Draws the first preview from the loaded values.
            onColorChanged();

            Typeface fnt = FontManager.getTypeface(this, FontManager.fontByekan);
            btnOk.setTypeface(fnt);
            btnCancel.setTypeface(fnt);

            btnOk.setOnClickListener(okListener);
            btnCancel.setOnClickListener(cancelListener);

            // progress runs in steps of 10 percent, stored as an alpha value in 0..255
            seekTransparency.setProgress((backTransparency * 10) / 255);
            // Alpha is converted to tenths and truncated: 128 gives 1280/255 = 5, shown as "50%".
            txtTransparency.setText(String.valueOf(seekTransparency.getProgress() * 10) + "%");
            seekTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only user drags are handled, so the setProgress call above does not
                    // overwrite the stored alpha. A drag to 5 gives 50% and 50*255/100 = 127.
                    if (b) {
                        int pr = i * 10;
                        txtTransparency.setText(String.valueOf(pr) + "%");
                        backTransparency = (pr * 255) / 100;
                        onColorChanged();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            onConfigReady();
        }
    }

    /**
     * Saves under the same keys onCreate read, so reopening the screen shows the saved choices.
     */
    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SharedPreferences.Editor edit = prefs.edit();

            edit.putInt("pref_" + getWidgetKey() + "_textColor", textColor);
            edit.putInt("pref_" + getWidgetKey() + "_textColor2", textColor2);
            edit.putInt("pref_" + getWidgetKey() + "_backColor", backColor);
            edit.putInt("pref_" + getWidgetKey() + "_backtrans", backTransparency);
            edit.putBoolean("pref_" + getWidgetKey() + "_showTime24h", showTime24h);
            edit.putBoolean("pref_" + getWidgetKey() + "_showPersianNumber", showPersianNumber);

            edit.apply();

            // inform widget provider
            Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, WidgetConfigActivity.this, getWidgetClass());
            // pass the widget id
            int[] ids = {widgetId};
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(i);

            // The host expects RESULT_OK with the widget id before it keeps the new widget.
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, result);

            finish();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Returning RESULT_CANCELED with the id tells the host to drop the widget.
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_CANCELED, result);

            finish();
        }
    };

    View.OnClickListener textColor2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker starts at the current color and returns its choice through the listener;
            // the dismiss callback changes nothing.
            ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder().setDialogType(1).setAllowPresets(false).setAllowCustom(false).setShowAlphaSlider(false).setColor(textColor2).setTheme(ColorPickerTheme.getTheme(WidgetConfigActivity.this));
            ColorPickerDialog dialog = builder.create();
            dialog.setListener(new ColorPickerDialogListener() {

                @Override
                public void onDialogDismissed(int dialogId) {
                }

                @Override
                public void onColorSelected(int dialogId, int color) {
                    textColor2Panel.setColor(color);
                    textColor2 = color;
                    onColorChanged();
                }
            });
            dialog.show(getSupportFragmentManager(), "color-picker-text");
        }
    };

    View.OnClickListener textColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder().setDialogType(1).setAllowPresets(false).setAllowCustom(false).setShowAlphaSlider(false).setColor(textColor).setTheme(ColorPickerTheme.getTheme(WidgetConfigActivity.this));
            ColorPickerDialog dialog = builder.create();
            dialog.setListener(new ColorPickerDialogListener() {

                @Override
                public void onDialogDismissed(int dialogId) {
                }

                @Override
                public void onColorSelected(int dialogId, int color) {
                    textColorPanel.setColor(color);
                    textColor = color;
                    onColorChanged();
                }
            });
            // Both text pickers are shown under the tag "color-picker-text".
            dialog.show(getSupportFragmentManager(), "color-picker-text");
        }
    };

    View.OnClickListener backColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog type and options match the two text pickers, with the starting color
            // taken from backColor.
            ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder().setDialogType(1).setAllowPresets(false).setAllowCustom(false).setShowAlphaSlider(false).setColor(backColor).setTheme(ColorPickerTheme.getTheme(WidgetConfigActivity.this));
            ColorPickerDialog dialog = builder.create();
            dialog.setListener(new ColorPickerDialogListener() {

                @Override
                public void onDialogDismissed(int dialogId) {
                }

                @Override
                public void onColorSelected(int dialogId, int color) {
                    backColorPanel.setColor(color);
                    backColor = color;
                    onColorChanged();
                }
            });
            dialog.show(getSupportFragmentManager(), "color-picker-background");
        }
    };
}
