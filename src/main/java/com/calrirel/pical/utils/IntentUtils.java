/*
 * isAvailable reports whether any activity resolves an intent. openProtectedApps builds an
 * explicit intent from a package name and a class name, both passed through TextDecoder, and
 * starts it.
 */
package com.calrirel.pical.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Intent checks and the vendor's "protected apps" settings screen.
 */
public class IntentUtils {

    public static boolean isAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
        // startActivity needs for an implicit intent.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Opens the same vendor screen that ActivityFirst offers, named by the same hidden literals.
     */
    public static void openProtectedApps(Activity activity) {
        Intent intent = new Intent();
        // Both names come from TextDecoder; a literal with no entry in the settings asset is used
        // as the name itself.
        intent.setClassName(TextDecoder.decode("kmrO8yyXRJrVGrthJlfloUEk94iNo2s5DmlHKrbLkko="),
                TextDecoder.decode("kmrO8yyXRJrVGrthJlfloeku21Cc3sMeuWF6ny6PqwZk0G50t6KPJuu61qBJI6hrCrml6iZ4TICqeiOH4zP+UA=="));
        activity.startActivity(intent);
    }
}
