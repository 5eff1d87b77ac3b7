/*
 * Broadcasts the receiver's actions and compares what it posts against content rebuilt here from
 * the same inputs. Native graphics mode lets the drawn text bitmaps be compared pixel for pixel
 * with sameAs. The date test covers notification id 1111 and its removal once the preference is
 * off. The owqat test covers id 2222 for a stored city.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calrirel.pical.widget3.WidgetsTest.bitmapOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.data.CityRepository;
import com.calrirel.pical.widget3.TextBitmapRenderer;
import com.calrirel.util.FontManager;
import com.calrirel.util.PersianFormatter;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BootNotificationReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Sends the broadcast and idles so the receiver runs. Returns the notification now posted
     * under this id, or null when there is none.
     */
    private Notification send(String action, int id) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void showDateActionPostsTodaysPersianDateAndCancelsItWhenTurnedOff() throws Exception {
        AppPrefs.setBooleanPref(context, AppPrefs.PREF_NOTIFICATION_SHOW_DATE, true);
        // The preference is set before the broadcast because the receiver reads it on each call,
        // as the second broadcast with it off shows.
        Notification notification = send(BootNotificationReceiver.ACTION_SHOW_DATE, 1111);

        PersianCalendar today = new PersianCalendar();
        long now = today.getTimeInMillis();
        // The small icon is the drawable named "day" plus the day of the month; for example, day 7
        // gives "day7".
        assertEquals(context.getResources().getIdentifier("day" + today.getDay(), "drawable", context.getPackageName()),
                notification.getSmallIcon().getResId());
        // Line one is weekday, day, month name and year; line two is the Gregorian and Hijri long
        // dates joined by "-". Both are in Persian digits.
        String date = PersianFormatter.toPersianDigits(today.getWeekdayName() + " " + today.getDay() + " "
                + today.getMonthName() + " " + today.getYear());
        String line2 = PersianFormatter.toPersianDigits(PersianCalendarUtils.formatGregorianLongDate(now) + "-"
                + PersianCalendarUtils.formatHijriLongDate(now));
        // The private createTextBitmap is called by reflection, so the expected image comes from
        // the receiver's own drawing code applied to these two lines.
        Method draw = BootNotificationReceiver.class.getDeclaredMethod("createTextBitmap", Context.class, String.class, String.class);
        draw.setAccessible(true);
        // The RemoteViews are inflated into a FrameLayout so the image shown in txtPersian can be
        // read back.
        View shown = notification.contentView.apply(context, new FrameLayout(context));
        assertTrue(bitmapOf(shown, R.id.txtPersian).sameAs((Bitmap) draw.invoke(new BootNotificationReceiver(), context, date, line2)));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityFirst.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("today", false));

        AppPrefs.setBooleanPref(context, AppPrefs.PREF_NOTIFICATION_SHOW_DATE, false);
        // With the preference off, the same broadcast leaves nothing under 1111, so the earlier
        // notification has been cancelled.
        assertNull(send(BootNotificationReceiver.ACTION_SHOW_DATE, 1111));
    }

    @Test
    public void owqatNotificationCarriesTheStoredCitysTimes() {
        // Stores a manual location with id 299 and clears PrayerTimes' static instance, so the
        // receiver computes times for this city instead of reusing a cached one.
        AppPrefs.setStringPref(context, AppPrefs.PREF_LOCATION_TYPE, AppPrefs.LOCATION_TYPE_MANUAL);
        AppPrefs.setIntPref(context, AppPrefs.PREF_LOCATION_ID, 299);
        AppPrefs.setBooleanPref(context, AppPrefs.PREF_NOTIFICATION_SHOW_OWQAT, true);
        ReflectionHelpers.setStaticField(PrayerTimes.class, "instance", null);
        Notification notification = send(BootNotificationReceiver.ACTION_OWQAT, 2222);

        LocationSettings city = CityRepository.getRegionById(context, 299);
        // The expected times use method 6, high-latitude rule 3 and Asr factor 0, with Tehran's
        // offset for today in hours; for example, 12600000 ms gives 3.5.
        PrayerTimeCalculator calculator = new PrayerTimeCalculator();
        calculator.setCalcMethod(6);
        calculator.setHighLatitudeRule(3);
        calculator.setAsrFactor(0);
        Calendar day = Calendar.getInstance();
        List<String> times = calculator.getPrayerTimes(day, city.getLatitude(), city.getLongitude(),
                TimeZone.getTimeZone("Asia/Tehran").getOffset(day.getTimeInMillis()) / 3600000.0);
        View shown = notification.contentView.apply(context, new FrameLayout(context));
        int white = context.getResources().getColor(R.color.white);
        // Each row image is a name and a time in Persian digits, drawn with fontByekan at size 14
        // in white. Index 0 of the list is the fajr time and index 5 the maghrib time.
        assertTrue(bitmapOf(shown, R.id.fajr_name).sameAs(TextBitmapRenderer.createTextBitmap(context, "صبح",
                PersianFormatter.toPersianDigits(times.get(0)), FontManager.fontByekan, 14, white)));
        assertTrue(bitmapOf(shown, R.id.maghrib_name).sameAs(TextBitmapRenderer.createTextBitmap(context, "مغرب",
                PersianFormatter.toPersianDigits(times.get(5)), FontManager.fontByekan, 14, white)));
        // The asr row is hidden in this notification.
        assertEquals(View.GONE, shown.findViewById(R.id.asr_name).getVisibility());
        assertEquals(ActivityOwqat.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
