/*
 * Opens the app's rating or comment page in the store that StoreUtil reports, using that store's
 * URI scheme and this package name. If neither check matches, nothing happens, and failures appear
 * as toasts.
 */
package com.calrirel.pical;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import com.calrirel.pical.utils.StoreUtil;
import com.calrirel.util.ToastUtils;

public class StoreRatingHelper {
    public static void openRatingPage(Activity activity) {
        Intent intent = null;

        try {
            if (StoreUtil.isBazaar()) {
                Uri uri = Uri.parse("bazaar://details?id=" + activity.getPackageName());
                intent = new Intent(Intent.ACTION_EDIT, uri);
                // setPackage limits the intent to one app, so if that app is missing,
                // startActivity throws ActivityNotFoundException and the store name is shown.
                intent.setPackage("com.farsitel.bazaar");
            } else if (StoreUtil.isMyket()) {
                Uri uri = Uri.parse("myket://comment?id=" + activity.getPackageName());
                // No package is set here, so any app that handles this scheme may open it.
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }

            if (intent != null) {
                activity.startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, StoreUtil.getStoreName() + " نصب نیست!");
        } catch (Exception e) {
            ToastUtils.showError(activity, "امکان امتیاز دهی وجود ندارد");
        }
    }
}
