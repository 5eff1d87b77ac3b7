/*
 * Checks the device clock against a time returned by a web service and offers to open the system
 * date settings when they differ by a minute or more. checkTimeSettings checks connectivity and
 * creates a progress dialog. It then fetches the response on an AsyncTask background thread and
 * does all parsing, comparison and UI work in onPostExecute on the main thread. The progress
 * dialog is shared between the caller and onPostExecute, which dismisses it when the fetch
 * returns.
 */
package com.calrirel.pical.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.d.HttpTextFetcher;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.NetworkUtils;
import com.calrirel.util.PersianFormatter;
import com.calrirel.util.ToastUtils;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DateCheck {
    /**
     * Returns false only when the device is offline, after showing a toast. Otherwise it returns
     * true as soon as the request starts, before any result is known, so the return value does not
     * say whether the clock is correct.
     */
    public static boolean checkTimeSettings(final Context context) {
        if (!NetworkUtils.isOnline(context)) {
            ToastUtils.showToast(context, R.string.need_internet);
            return false;
        }

        final AlertDialog progressDialog = DialogHelper.createProgressDialog(context);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The request URL is not stored as plain text; ApiUrls.decode turns the encoded
                // constant into the address that is fetched.
                String url = ApiUrls.decode("9LdpUFAX9wVNgNE/DolJAkPikcJuMbe1zoS+dZIz3vMQPawbFVA+gt5Tm97HJGdX/TJbSwb/czCBeLFpiOU9446tgQkzI9MC6y4HqfX3bShdz/fhleREbzTg9yuQrAZaYomJO5hJUwyCb1HZndgVgw==");
                return HttpTextFetcher.fetchText(url);
            }

            @Override
            protected void onPostExecute(String result) {
                // Dismissal is wrapped in a try block so a failure here is only logged and the
                // result is still handled.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty response ends the check with an error toast and no dialog.
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToast(context, "خطا در دریافت اطلاعات");
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(result);
                    // The service values are in seconds and are multiplied by 1000 to get
                    // milliseconds, the unit used for the device time below.
                    long timestamp = obj.getLong("timestamp") * 1000;
                    long gmtOffset = obj.getLong("gmtOffset") * 1000;
                    String formatted = obj.getString("formatted");

                    // formatted is split at its first space. Everything before it is the date, and
                    // the rest minus its last three characters is the time, so "D 12:34:56" gives
                    // date "D" and time "12:34".
                    String date = formatted.substring(0, formatted.indexOf(" "));
                    String time = formatted.substring(formatted.indexOf(" ") + 1, formatted.length() - 3);

                    long mytime = PersianCalendarUtils.currentTimeMillis();
                    // The default time zone's offset is added to the device's current millis
                    // before the two times are compared.
                    mytime = mytime + TimeZone.getDefault().getOffset(mytime);
                    // The sign of diffSeconds decides which direction the message reports. Its
                    // magnitude, rounded down to whole minutes, is what gets shown.
                    long diffSeconds = PersianCalendarUtils.secondsBetween(mytime, timestamp);
                    long absSeconds = Math.abs(diffSeconds);
                    long totalMin = (long) Math.floor((float) absSeconds / 60);

                    // show dialog
                    if (absSeconds < 60) {
                        ToastUtils.showToast(context, "ساعت شما دقیق است");
                    } else {
                        // totalMin is split into days, hours and minutes. For example, 1565
                        // minutes gives 1 day, remainder 125, which is 2 hours and 5 minutes.
                        long days = totalMin / 1440;
                        long remainder = totalMin % 1440;
                        long hours = remainder / 60;
                        long mins = remainder % 60;

                        String diffText;
                        // Leading zero units are dropped: days appear only when at least one day
                        // has passed, and hours only when days are zero but hours are not.
                        if (days > 0) {
                            diffText = String.format(Locale.ENGLISH, "%d روز و %d ساعت و %d دقیقه", days, hours, mins);
                        } else if (hours > 0) {
                            diffText = String.format(Locale.ENGLISH, "%d ساعت و %d دقیقه", hours, mins);
                        } else {
                            diffText = String.format(Locale.ENGLISH, "%d دقیقه", mins);
                        }

                        String direction = diffSeconds > 0 ? "عقب تر" : "جلو تر";
                        // The server's date is added to the message only when the gap is at least
                        // a day. The time is always included.
                        String msg = "دوست عزیز گوشی شما " + diffText + " " + direction + " است."
                                + (days > 0 ? "تاریخ امروز " + date + " و " : "")
                                + " ساعت دقیق " + time + " می باشد.مایلید آن را تصحیح کنید؟";

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppDialog);
                        // Digits are converted only after the whole message has been built, so the
                        // formatted numbers, the date and the time all appear in Persian digits.
                        alertDialogBuilder.setMessage(PersianFormatter.toPersianDigits(msg));
                        DialogHelper.setCustomTitle(context, alertDialogBuilder, "هشدار");
                        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // show system date settings app
                                context.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                            }
                        }).setNegativeButton(R.string.No, null);

                        AlertDialog d = alertDialogBuilder.show();
                        DialogHelper.styleMessageView(context, d);
                        DialogHelper.styleDialogButtons(context, d);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();


        return true;

    }
}
