/*
 * Sends usage and purchase events to Crashlytics Answers. logNewUser sends one NewUser event per
 * installed version code, guarded by a per-version boolean preference. The event carries device,
 * locale, Persian date, SIM operator, Google Play services version and store attributes.
 * logPurchase2 records a successful purchase. Both methods catch every exception, print it and
 * report it to Crashlytics, so an analytics failure never reaches the caller.
 */
package com.calrirel.pical;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.pay.bazaar.Purchase;
import com.calrirel.pical.utils.StoreUtil;
import com.calrirel.util.AppUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class Analytics {
    // Sent once per installed version code
    public static void logNewUser(Context context) {
        try {
            int currentVersion = AppUtils.getVersionCode(context);
            // The key includes the version code, e.g. StatSaved42, so updating to a new version
            // code sends the event again.
            if (!AppPrefs.getBooleanPref(context, "StatSaved" + String.valueOf(currentVersion), false)) {


                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String simName = tm.getSimOperatorName();

                PersianCalendar today = PersianCalendarUtils.toPersianCalendar(PersianCalendarUtils.currentTimeMillis());
                // Zero-padded Persian date, e.g. year 1396, month 7, day 3 gives 1396/07/03;
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                String date = String.format(Locale.ENGLISH, "%04d/%02d/%02d", today.getYear(), today.getMonth(), today.getDay());
                String yearMonth = String.format(Locale.ENGLISH, "%04d/%02d", today.getYear(), today.getMonth());

                String playVersion = "";
                try {
                    // Version code of Google Play services; stays an empty string when the package
                    // is not installed.
                    playVersion = String.valueOf(context.getPackageManager().getPackageInfo("com.google.android.gms",0 ).versionCode);
                    // Codes longer than four digits keep only their first half, e.g. 11975438
                    // (eight digits) becomes 1197.
                    if (playVersion.length() > 4) {
                        playVersion = playVersion.substring(0, playVersion.length() / 2);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Answers.getInstance().logCustom(new CustomEvent("NewUser")
                        .putCustomAttribute("Api", String.valueOf(Build.VERSION.SDK_INT))
                        .putCustomAttribute("versionCode", String.valueOf(currentVersion))
                        .putCustomAttribute("Manuf", Build.MANUFACTURER)
                        .putCustomAttribute("Model", Build.MODEL)
                        .putCustomAttribute("Lang", Locale.getDefault().getLanguage())
                        .putCustomAttribute("YM", yearMonth)
                        .putCustomAttribute("Date", date)
                        .putCustomAttribute("Sim", simName)
                        .putCustomAttribute("googlePlay", playVersion)

                        .putCustomAttribute("market", StoreUtil.store)
                );


                // Set only after logCustom returns; if anything above throws, the flag stays false
                // and the next call tries again.
                AppPrefs.setBooleanPref(context, "StatSaved" + String.valueOf(currentVersion), true);

            }
        } catch (Exception er) {
            er.printStackTrace();
            Crashlytics.logException(er);
        }
    }

    public static void logPurchase2(Context context, Purchase purchase) {
        // Item id and item name both take the SKU, the purchase token goes in a custom attribute,
        // and the price is a fixed 2000 IRR whatever the SKU.
        try {
            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putCustomAttribute("token", purchase.getToken())
                    .putItemId(purchase.getSku())
                    .putSuccess(true)
                    .putItemName(purchase.getSku())
                    .putItemPrice(BigDecimal.valueOf(2000))
                    .putCurrency(Currency.getInstance("IRR"))
            );
        } catch (Exception er) {
            er.printStackTrace();
            Crashlytics.logException(er);
        }
    }

}
