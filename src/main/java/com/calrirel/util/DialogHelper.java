/*
 * Builds and shows support AlertDialogs whose texts use fonts from FontManager. Builders hand
 * their dialog to showDialog, which shows it and then restyles the message and buttons. The
 * styling needs the dialog's views, which exist only after show, so whenShown runs it at once on a
 * showing dialog and otherwise from an OnShowListener. setCustomTitle puts a right-aligned
 * TextView in place of the builder's title. The progress and single-choice dialogs build their own
 * views in the same fonts.
 */
package com.calrirel.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrirel.pical.R;

/**
 * Support AlertDialogs in the app font: titles in Byekan, messages, items and buttons in Vazir.
 */
public class DialogHelper {

    /**
     * showSingleChoiceDialog calls this with the zero-based position of the chosen row in items.
     */
    public interface ItemSelectListener {
        void onItemSelected(int index);
    }

    /**
     * Yes and no buttons; a null listener only closes the dialog.
     */
    public static void showConfirmDialog(Context context, String message, OnClickListener yes, OnClickListener no) {
        showYesNoDialog(context, message, context.getString(R.string.yes), context.getString(R.string.No), yes, no);
    }

    public static void showYesNoDialog(Context context, String message, String yesText, String noText,
                                       OnClickListener yes, OnClickListener no) {
        // create() and not show(), so that showDialog can show the dialog and style it right
        // after.
        showDialog(context, new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(yesText, yes).setNegativeButton(noText, no).create());
    }

    public static void showMessage(Context context, String message) {
        showMessageWithButton(context, message, context.getString(R.string.ok));
    }

    public static void showMessageWithButton(Context context, String message, String buttonText) {
        showDialog(context, new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(buttonText, null).create());
    }

    public static void showDialog(Context context, AlertDialog dialog) {
        // show comes first, so the message and button views exist and both stylings below run at
        // once instead of waiting for a show listener.
        dialog.show();
        styleMessageView(context, dialog);
        styleDialogButtons(context, dialog);
    }

    public static void setCustomTitle(Context context, AlertDialog.Builder builder, String title) {
        // builder.getContext() is the dialog's themed context, so the title's default colours
        // follow the dialog theme and not the caller's.
        TextView view = new TextView(builder.getContext());
        view.setText(title);
        view.setTypeface(FontManager.getTypeface(context, FontManager.fontByekan));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Right gravity lines the title up with right-to-left text.
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dpToPx(context, 16);
        // At density 2 the 16 dp padding is 32 px: 48 px left and right, 32 px on top and 16 px
        // below.
        view.setPadding(padding + padding / 2, padding, padding + padding / 2, padding / 2);
        builder.setCustomTitle(view);
    }

    /**
     * On a dialog that is not shown yet, the buttons are styled once it shows.
     */
    public static void styleDialogButtons(final Context context, final AlertDialog dialog) {
        whenShown(dialog, new Runnable() {
            @Override
            public void run() {
                Typeface typeface = FontManager.getTypeface(context, FontManager.fontVazir);
                // getButton returns null for a button the dialog doesn't have, and those are
                // skipped.
                int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
                for (int which : buttons) {
                    Button button = dialog.getButton(which);
                    if (button != null) button.setTypeface(typeface);
                }
            }
        });
    }

    public static void styleMessageView(final Context context, final AlertDialog dialog) {
        whenShown(dialog, new Runnable() {
            @Override
            public void run() {
                // android.R.id.message is the framework's message TextView; a dialog with no
                // message may have none, hence the null check.
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null) message.setTypeface(FontManager.getTypeface(context, FontManager.fontVazir));
            }
        });
    }

    /**
     * This sets the dialog's show listener when the dialog is not showing yet.
     */
    private static void whenShown(AlertDialog dialog, final Runnable styling) {
        if (dialog.isShowing()) {
            styling.run();
        } else {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    styling.run();
                }
            });
        }
    }

    /**
     * An indeterminate progress dialog, already shown; the caller dismisses it.
     */
    public static AlertDialog createProgressDialog(Context context) {
        // The LinearLayout keeps its default horizontal orientation, so the spinner and the text
        // sit side by side.
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dpToPx(context, 24);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("لطفا صبر کنید...");
        text.setTypeface(FontManager.getTypeface(context, FontManager.fontVazir));
        text.setPadding(padding, 0, padding, 0);
        layout.addView(text);
        // setCancelable(false) stops the back button and outside touches from closing the dialog,
        // so only the caller's dismiss ends it.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
        dialog.show();
        return dialog;
    }

    /**
     * Choosing an item closes the dialog, then tells the listener its index.
     */
    public static void showSingleChoiceDialog(Context context, CharSequence title, String[] items, int checked,
                                              final ItemSelectListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // String.valueOf turns a null title into the text "null".
        setCustomTitle(context, builder, String.valueOf(title));
        // One Typeface is fetched here and captured by the adapter, so binding rows doesn't go
        // back to FontManager.
        final Typeface typeface = FontManager.getTypeface(context, FontManager.fontVazir);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(builder.getContext(),
                R.layout.select_dialog_singlechoice_material, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass inflates or reuses the row and fills android.R.id.text1. The cast
                // needs the row layout's root view to be a TextView.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTypeface(typeface);
                return view;
            }
        };
        // checked is the row marked at first, and -1 marks none.
        builder.setSingleChoiceItems(adapter, checked, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onItemSelected(which);
            }
        });
        // builder.show creates and shows the dialog without going through showDialog, so only the
        // title and the rows get the app fonts; the buttons don't.
        builder.show();
    }
}
