/*
 * Builder passes each setting on to the library's builder, and create() puts the built library
 * dialog into a new instance of this fragment. show adds that fragment under a tag. In onCreate
 * the fragment shows the held dialog on the activity's framework FragmentManager under the same
 * tag and then removes itself. setListener works only on an instance from create(), because any
 * other instance has no dialog.
 */
package com.calrirel.pical.view.colorpicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * The colour picker the screens show on their support FragmentManager. The library's dialog does the work; it is a
 * framework DialogFragment, so this fragment, which has no view, shows it on the same activity's framework
 * FragmentManager once it is attached, and then leaves.
 */
public class ColorPickerDialog extends Fragment {

    /**
     * Set only by Builder.create(); it is null in an instance the system recreates.
     */
    private com.jaredrummler.android.colorpicker.ColorPickerDialog dialog;

    public static Builder newBuilder() {
        return new Builder();
    }

    public void setListener(ColorPickerDialogListener listener) {
        dialog.setColorPickerDialogListener(listener);
    }

    public void show(FragmentManager manager, String tag) {
        // The fragment is added with no container, so it takes no place in the layout. The commit
        // runs later, so onCreate follows after show returns.
        manager.beginTransaction().add(this, tag).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system restores has no dialog: the library's dialog restores itself.
        if (dialog != null) {
            // getTag() gives the tag passed to show, so the library dialog is added under that
            // same tag.
            dialog.show(getActivity().getFragmentManager(), getTag());
        }
        // Runs whether or not a dialog was shown, so this fragment never stays in the manager past
        // its first onCreate.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    public static final class Builder {

        /**
         * Each Builder has its own library builder, and the settings collect there until create.
         */
        private final com.jaredrummler.android.colorpicker.ColorPickerDialog.Builder builder =
                com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder();

        public Builder setDialogType(int dialogType) {
            builder.setDialogType(dialogType);
            return this;
        }

        public Builder setAllowPresets(boolean allowPresets) {
            builder.setAllowPresets(allowPresets);
            return this;
        }

        public Builder setAllowCustom(boolean allowCustom) {
            builder.setAllowCustom(allowCustom);
            return this;
        }

        public Builder setShowAlphaSlider(boolean showAlphaSlider) {
            builder.setShowAlphaSlider(showAlphaSlider);
            return this;
        }

        public Builder setColor(int color) {
            builder.setColor(color);
            return this;
        }

        /** The library's dialog builds its AlertDialog on the activity's own theme, so this takes no part. */
        public Builder setTheme(int theme) {
            return this;
        }

        /**
         * Every call builds a new library dialog from the settings made so far.
         */
        public ColorPickerDialog create() {
            ColorPickerDialog picker = new ColorPickerDialog();
            picker.dialog = builder.create();
            return picker;
        }
    }
}
