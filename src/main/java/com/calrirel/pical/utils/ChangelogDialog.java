/*
 * Builds a Persian changelog as one styled text block and shows it in a cancelable alert dialog.
 * showChangelog appends each version heading through appendColoredTitle and each entry through
 * appendBullet into a single SpannableStringBuilder, newest version first. It then hands that
 * builder to the dialog as the message. After the dialog is shown, it restyles the message view
 * with the Vazir font, a fixed size and extra line spacing.
 */
package com.calrirel.pical.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calrirel.pical.R;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.FontManager;
import com.calrirel.util.PersianFormatter;

public class ChangelogDialog {

    /**
     * The changelog text is fixed in code and built the same way on every call.
     */
    public static void showChangelog(Context context, int currentVersion) {
        // Titles and bullets are appended one after another into this builder, so the call order
        // below is the display order. Each piece ends in a newline, so every title and bullet gets
        // its own line.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        appendColoredTitle(context, builder, "تغییرات نسخه 2.1.2");
        appendBullet(builder, "حل مشکل نمایش ذکر شمار");
        appendBullet(builder, "حل مشکل نمایش لیست یادداشت ها و یادآوری ها");
        appendBullet(builder, "حل مشکل نمایش لیست یادداشت ها");
        appendBullet(builder, "حل مشکل عدم نمایش اذان در لیست برنامه های اندروید");
        appendBullet(builder, "حل مشکلات گزارش شده");


        appendColoredTitle(context, builder, "تغییرات نسخه 2.1.0");
        appendBullet(builder, "امکان خرید شارژ سیمکارت و اینترنت");
        appendBullet(builder, "امکان تغییر پس زمینه تقویم");
        appendBullet(builder, "افزودن راهنمای تصویری");
        appendBullet(builder, "بهبود رابط کاربری تقویم");
        appendBullet(builder, "بهبود بخش قبله نما");
        appendBullet(builder, "امکان ایجاد هشدار قبل از یادآوری در یادآوری ها");
        appendBullet(builder, "امکان نمایش تاریخ میلادی و شمسی بصورت عددی در صفحه اول با کلیک روی انها");
        appendBullet(builder, "امکان نمایش یادآوری ها در نوار اعلان ");
        appendBullet(builder, "افزودن دعای فرج،سلامتی امام زمان و حدیث کساء ");
        appendBullet(builder, "افزودن مناسبتهای باستانی ");
        appendBullet(builder, "تکمیل مناسبتها ");
        appendBullet(builder, "امکان تعیین نمایش مناسبتهای میلادی، قمری و باستانی ");
        appendBullet(builder, "امکان ذکر در حالت بی صدا و ویبره ");
        appendBullet(builder, "امکان مشاهده یادآوری های سررسید شده");
        appendBullet(builder, "امکان مشاهده روز های دارای یادداشت در تقویم");

        appendBullet(builder, "حل مشکلات گزارش شده");

        // The spanned builder is passed straight to setMessage, so the color and size spans on the
        // titles reach the dialog's message view.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(builder);
        dialogBuilder.setIcon(R.drawable.icon);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The title layout is inflated with a null parent because the dialog places the view
        // itself through setCustomTitle.
        View customTitle = inflater.inflate(R.layout.changelog_title, null);
        dialogBuilder.setCustomTitle(customTitle);

        dialogBuilder.setNeutralButton(context.getString(R.string.ok_text), null);
        // show() must run before the button styling and the message lookup below, because the
        // dialog's views are only available once it has been shown.
        AlertDialog dialog = dialogBuilder.show();
        DialogHelper.styleDialogButtons(context, dialog);
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        // The lookup can return null when the dialog has no standard message view, so styling is
        // skipped in that case instead of throwing.
        if (messageView != null) {
            messageView.setTypeface(FontManager.getTypeface(context, FontManager.fontVazir));
            // setTextSize with a bare number uses scaled pixels, and the 1.2 multiplier in the
            // next line adds 20% line spacing.
            messageView.setTextSize(14);
            messageView.setLineSpacing(0, 1.2f);

        }

    }


    // Colored, enlarged section title
    private static void appendColoredTitle(Context context, SpannableStringBuilder builder, String title) {
        // Digits are converted before the spans are set, so the span range uses the length of the
        // converted string.
        String persianTitle = PersianFormatter.toPersianDigits(title);
        SpannableString spannable = new SpannableString(persianTitle);
        // Both spans cover the whole title, from 0 to its length. EXCLUSIVE_EXCLUSIVE keeps the
        // appended newline from picking up the color or the 1.2x size.
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mycolorPrimary)),
                0, persianTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.2f), 0, persianTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannable).append("\n");
    }


    // Bullet points
    private static void appendBullet(SpannableStringBuilder builder, String text) {
        // Bullets carry no spans, so they use the message view's own font, size and color.
        String formattedText = PersianFormatter.toPersianDigits(text);
        builder.append("•").append(" ").append(formattedText).append("\n");
    }
}
