/*
 * Shows three store prompts. A yes/no purchase dialog has text chosen by a reason code, and its
 * yes button opens ActivityPay. A rating dialog records when it was shown, writes "SRU" on two of
 * its buttons and finishes the activity whenever it closes. showMyApps opens the developer's list
 * in whichever store StoreUtil reports. All user-facing text is in Persian.
 */
package com.calrirel.pical.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.calrirel.pical.ActivityPay;
import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.StoreRatingHelper;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.util.ActivityLauncher;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.PersianFormatter;
import com.calrirel.util.ToastUtils;

/**
 * The store prompts: the purchase prompt for a feature past the free limit, the rating prompt on
 * exit and the developer's page in the store.
 */
public class PermissionRequester {

    /** The developer's id on the store's "by author" page. */
    private static final String DEVELOPER_ID = "calrirel";

    /**
     * Reason 1: reminders and birthdays past StoreUtil.bazaarVersion; 2: dua downloads past
     * StoreUtil.myketVersion; 3: azan downloads; 4: pre-azan warning downloads.
     */
    public static void showPurchasePrompt(final Activity activity, int reason) {
        // Any reason other than 1, 2 or 3 gets the last message.
        String message;
        // Reasons 1 and 2 insert the free limit from StoreUtil, written in Persian digits.
        if (reason == 1)
            message = "در نسخه رایگان تنها " + PersianFormatter.toPersianDigits(StoreUtil.bazaarVersion) + " یادآور و تولد ثبت می‌شود.";
        else if (reason == 2)
            message = "در نسخه رایگان تنها " + PersianFormatter.toPersianDigits(StoreUtil.myketVersion) + " صوت دعا دانلود می‌شود.";
        else if (reason == 3)
            message = "دانلود صدای اذان تنها در نسخه کامل ممکن است.";
        else
            message = "دانلود صدای هشدار پیش از اذان تنها در نسخه کامل ممکن است.";
        // The same closing sentence is added to every message. Only the confirm button has a
        // listener; the second listener is null.
        DialogHelper.showYesNoDialog(activity, message + "\nبا خرید نسخه کامل این محدودیت برداشته می‌شود.",
                "خرید نسخه کامل", "انصراف", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityLauncher.startActivity(activity, ActivityPay.class);
                    }
                }, null);
    }

    /**
     * Asked on leaving the app. "ldr" keeps the time of this prompt, so ActivityFirst asks again only
     * after 168 hours; "SRU" false (rated, or never again) stops it. The activity finishes when the
     * prompt closes.
     */
    public static void askForRating(final Activity activity) {
        // The time is stored before the dialog shows, so a later or back answer also counts as
        // having been asked.
        AppPrefs.setLongPref(activity, "ldr", PersianCalendarUtils.currentTimeMillis());
        // The neutral button has no listener, so "SRU" stays unchanged and the question can come
        // back.
        DialogHelper.showDialog(activity, new AlertDialog.Builder(activity)
                .setMessage("اگر از برنامه راضی هستید، با امتیاز دادن در " + StoreUtil.getStoreName() + " از ما حمایت کنید.")
                .setPositiveButton("امتیاز می‌دهم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the rating page is opened, so the prompt is switched off from
                        // this point.
                        AppPrefs.setBooleanPref(activity, "SRU", false);
                        StoreRatingHelper.openRatingPage(activity);
                    }
                })
                .setNeutralButton("بعدا", null)
                .setNegativeButton("دیگر نپرس", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.setBooleanPref(activity, "SRU", false);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every way of closing the dialog ends the activity, so this prompt is the
                        // last step of leaving.
                        activity.finish();
                    }
                })
                .create());
    }

    public static void showMyApps(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Each store takes its own URI form: one uses the package name and the other the developer
        // id.
        if (StoreUtil.isMyket()) {
            intent.setData(Uri.parse("myket://developer/" + activity.getPackageName()));
        } else {
            intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=" + DEVELOPER_ID));
        }
        // setPackage sends the intent only to that store app. If that app is missing,
        // startActivity throws ActivityNotFoundException, which is caught to show a toast naming
        // the store.
        intent.setPackage(StoreUtil.getStorePackage());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, StoreUtil.getStoreName() + " نصب نیست!");
        }
    }
}
