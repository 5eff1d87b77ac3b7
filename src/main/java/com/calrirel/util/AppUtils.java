/*
 * Static helpers that hold no state: fonts for toolbar titles and the search field, version and
 * install checks through PackageManager, and copying or sharing plain text.
 */
package com.calrirel.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.solsario.charge.library.utils.CommonUtils;

public class AppUtils {

    /**
     * Called once the title and subtitle are set: the toolbar creates their TextViews only then.
     */
    public static void styleToolbar(Activity activity, Toolbar toolbar) {
        Typeface typeface = FontManager.getTypeface(activity, FontManager.fontByekan);
        // Only direct children are checked, which is where Toolbar keeps its title views;
        // TextViews nested deeper are left alone.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public static void styleSearchView(Context context, SearchView searchView) {
        // search_src_text is the appcompat id of the query field; a layout without it is left
        // unchanged.
        TextView query = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        if (query != null) {
            query.setTypeface(FontManager.getTypeface(context, FontManager.fontVazir));
        }
    }

    /**
     * 0 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 ask PackageManager for the basic package info only, which includes
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        return CommonUtils.getAppVersion(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Any package name works here: it counts as installed exactly when PackageManager can
            // find it, and NameNotFoundException means it is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever was on the clipboard; the clip has no label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser with the system's default title, and the chooser is
        // shown even when a default app is set.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
