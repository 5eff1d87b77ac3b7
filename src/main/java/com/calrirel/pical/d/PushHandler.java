/*
 * Turns a push payload map into a PushMessage, decides whether this install should react, and
 * presents it. handleMessage filters on version rule and store target, logs a view event, and
 * downloads the icon and image on the calling thread. It then posts a notification or starts an
 * activity according to showType. The notification code decodes the downloaded files from the
 * paths PushMessage derives, so downloads finish before display begins. The action type chooses
 * the intent: 1 opens a URL, 20 opens a URL in a fixed package, and 2 to 5 go through StoreUtil.
 */
package com.calrirel.pical.d;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.utils.StoreUtil;
import com.calrirel.util.BitmapUtils;

import java.util.Locale;
import java.util.Map;

public class PushHandler {


    /**
     * Keys are short codes, and only "id" is required. A missing or non-numeric id throws
     * NumberFormatException, as does non-numeric text in any integer-valued key.
     */
    public static PushMessage parseMessage(Map<String, String> data) {
        PushMessage message = new PushMessage();


        message.messageId = Integer.parseInt(data.get("id"));

        if(data.containsKey("t")) {
            message.title = data.get("t");
        }

        if(data.containsKey("co")) {
            message.body = data.get("co");
        }

        if(data.containsKey("su")) {
            message.subtitle = data.get("su");
        }

        if(data.containsKey("il")) {
            message.imageUrl = data.get("il");
        }

        if(data.containsKey("ic")) {
            message.iconUrl = data.get("ic");
        }

        // Flags are true only for the exact value 1; "0" or "2" both give false.
        if(data.containsKey("ih")) {
            message.htmlBody = Integer.parseInt(data.get("ih")) == 1;
        } else {
            message.htmlBody = false;
        }

        if(data.containsKey("at")) {
            message.actionType = Integer.parseInt(data.get("at"));
        } else {
            message.actionType = 0;
        }

        if(data.containsKey("au")) {
            message.actionData = data.get("au");
        }

        if(data.containsKey("sd")) {
            message.shortDescription = data.get("sd");
        }

        if(data.containsKey("sm")) {
            message.showMessage = Integer.parseInt(data.get("sm")) == 1;
        } else {
            message.showMessage = false;
        }

        if(data.containsKey("v")) {
            message.versionRule = data.get("v");
        }

        if(data.containsKey("mk")) {
            message.targetType = Integer.parseInt(data.get("mk"));
        } else {
            message.targetType = 0;
        }

        // Without "sht", showType stays 0, and handleMessage then neither notifies nor starts an
        // activity.
        if(data.containsKey("sht")) {
            message.showType = Integer.parseInt(data.get("sht"));
        }
        return message;
    }

    public static void handleMessage(final Context context, final PushMessage msg) {

        // Both filters run before logging, so filtered-out messages are not counted as viewed.
        if(!isVersionMatch(context, msg.versionRule) || !isTargetMatch(context, msg.targetType)) {
            return;
        }

        logMessageView(msg);

        // Only URLs starting with "http" are fetched. The target path comes from the URL's file
        // name, the same path PushMessage later reads.
        if(!TextUtils.isEmpty(msg.iconUrl) && msg.iconUrl.startsWith("http")) {
            final String path = msg.getIconPath(context);
            FileDownloader.download(msg.iconUrl, path);
        }

        if(!TextUtils.isEmpty(msg.imageUrl) && msg.imageUrl.startsWith("http")) {
            final String path = msg.getImagePath(context);
            FileDownloader.download(msg.imageUrl, path);
        }
        // showType 1 posts a notification and 2 opens the target directly. Any other value stops
        // here, after the view has been logged.
        if(msg.showType == 1) {
            showNotification(context, msg);
        } else if (msg.showType == 2) {
            showActivity(context, msg);
        }
    }

    /**
     * Logs a PushView analytics event with the message id and the current Persian-calendar date as
     * zero-padded year/month/day with Latin digits. For example, month 7 is written as 07.
     * Failures are printed and ignored so that logging never stops display.
     */
    public static void logMessageView(PushMessage msg) {
        try {
            PersianCalendar now = PersianCalendarUtils.toPersianCalendar(PersianCalendarUtils.currentTimeMillis());
            String date = String.format(Locale.ENGLISH, "%04d/%02d/%02d", now.getYear(), now.getMonth(), now.getDay());
            Answers.getInstance().logCustom(new CustomEvent("PushView")
                            .putCustomAttribute("id", String.valueOf(msg.messageId))
                            .putCustomAttribute("date", date)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * targetType 2 and 3 restrict the message to builds whose StoreUtil.store equals the matching
     * constant, ignoring case. Every other value, including 0, matches all builds.
     */
    public static boolean isTargetMatch(Context context, int targetType) {
        if(targetType == 2) {
            return StoreUtil.store.equalsIgnoreCase(StoreUtil.BAZAAR);
        } else if(targetType == 3) {
            return StoreUtil.store.equalsIgnoreCase(StoreUtil.MYKET);
        }
        return true;
    }

    /**
     * The rule is a one-letter operator followed by a version code. "g120" accepts a versionCode
     * above 120, "l120" below 120, and "e120" exactly 120. An empty or null rule matches, an
     * unknown letter matches, and a non-numeric tail throws NumberFormatException.
     */
    public static boolean isVersionMatch(Context context, String versionRule) {
        if(!TextUtils.isEmpty(versionRule)) {
            int versionToCompare = Integer.parseInt(versionRule.substring(1));
            // If the package lookup fails, the current version counts as 0. A "g" rule then
            // rejects, and an "l" rule with a positive code accepts.
            int currentVersion = 0;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                currentVersion = info.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(versionRule.startsWith("g")) { // g => greater than
                return currentVersion > versionToCompare;
            } else if (versionRule.startsWith("l")) {   // l => less than
                return currentVersion < versionToCompare;
            } else if (versionRule.startsWith("e")) {   // e => equal to
                return currentVersion == versionToCompare;
            }
        }
        return true;
    }

    /**
     * When createIntent returns null there is nothing to start, so an unsupported action shows
     * nothing.
     */
    public static void showActivity(Context context, PushMessage msg) {

        Intent intent = createIntent(context, msg);

        if(intent != null) {
            // Started from the messaging service, outside any task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Builds a high-priority, auto-cancelling notification with the title and the subtitle-or-body
     * summary, using default sound, vibration and lights.
     */
    public static void showNotification(Context context, final PushMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notif = new NotificationCompat.Builder(context);
        notif.setColor(context.getResources().getColor(R.color.mycolorPrimary));
        notif.setAutoCancel(true);
        notif.setContentTitle(msg.title);
        notif.setContentText(msg.getSummary());
        notif.setDefaults(Notification.DEFAULT_ALL);
        notif.setPriority(Notification.PRIORITY_HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notif.setSmallIcon(R.drawable.icon_status_white);
        } else {
            notif.setSmallIcon(R.drawable.icon_status);
        }

        NotificationCompat.Style style = buildStyle(context, msg);
        if(style != null) {
            notif.setStyle(style);
        }
        // The large icon is the downloaded image when it decodes. Otherwise it is the app icon,
        // which also covers an image file that is missing.
        if(!TextUtils.isEmpty(msg.imageUrl)) {
            Bitmap bmp = msg.getImageBitmap(context);
            if(bmp != null) {
                notif.setLargeIcon(bmp);
            } else {
                notif.setLargeIcon(BitmapUtils.loadResourceBitmap(context, R.drawable.icon));
            }
        } else {
            notif.setLargeIcon(BitmapUtils.loadResourceBitmap(context, R.drawable.icon));
        }

        Intent intent = createIntent(context, msg);

        if(intent != null) {
            // Intents that compare equal, meaning the same action, data and package, share one
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes that PendingIntent rather than creating
            // another.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notif.setContentIntent(pIntent);
        }

        // The id is messageId plus 123456; for example, id 7 posts as 123463. A repeated messageId
        // therefore replaces the earlier notification instead of adding one.
        manager.notify(msg.messageId + 123456, notif.build());
    }

    /**
     * Returns null for unsupported action types and for URL actions with empty actionData. Callers
     * then skip starting or attaching an intent.
     */
    private static Intent createIntent(Context context, PushMessage msg) {
        Intent intent = null;

        if(msg.actionType >= 2 && msg.actionType <= 5) {
            // Types 2 through 5 are passed unchanged to StoreUtil together with actionData.
            intent = StoreUtil.getMarketIntent(context, msg.actionData, msg.actionType);
        } else if(msg.actionType == 1) {
            if(!TextUtils.isEmpty(msg.actionData)) {
                String url = msg.actionData;
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            }
        } else if(msg.actionType == 20) {
            if(!TextUtils.isEmpty(msg.actionData)) {
                String url = msg.actionData;
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // Setting the package limits delivery of this view intent to that one app.
                intent.setPackage("org.telegram.messenger");
            }
        }
        return intent;
    }

    /**
     * A non-null iconUrl takes precedence and yields a big-picture style from whatever the icon
     * file decodes to. Otherwise, a body longer than 128 characters gets an expandable big-text
     * style. Shorter bodies return null and keep the default layout.
     */
    private static NotificationCompat.Style buildStyle(Context context, PushMessage msg) {
        NotificationCompat.Style style = null;

        if(msg.iconUrl != null) {
            NotificationCompat.BigPictureStyle iStyle = new NotificationCompat.BigPictureStyle();
            iStyle.bigPicture(msg.getIconBitmap(context));
            iStyle.setSummaryText(msg.getSummary());
            style = iStyle;
        } else if(msg.body != null && msg.body.length() > 128) {
            NotificationCompat.BigTextStyle tStyle = new NotificationCompat.BigTextStyle();
            tStyle.bigText(msg.getBodyText());
            style = tStyle;
        }
        return style;
    }
}
