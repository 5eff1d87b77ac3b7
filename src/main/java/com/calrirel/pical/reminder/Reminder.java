/*
 * Models one reminder or birthday row, with fields that mirror the tblreminder columns. It decides
 * whether a repeating reminder applies on a given Persian calendar date. It also builds its
 * picture, preferring a custom image, then the contact's photo, then a default drawable.
 */
package com.calrirel.pical.reminder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.util.BitmapUtils;

import java.util.concurrent.TimeUnit;

public class Reminder {
    public long id = 0;
    public long dateTime;  // epoch milliseconds
    public String title; // note string
    public String description;
    /**
     * isActiveOn reads this value: 0 is always active, 1 and 2 compare year and month, 3 compares
     * year only, and any other value is never active.
     */
    public int repeatType = 0;
    /**
     * A value of -1 means no contact. getIcon and getBitmap use the contact only when it is
     * greater than 0.
     */
    public long contactId = -1;
    public boolean disabled = false;
    public boolean done;
    public int counter;
    public long lastDateTime;
    public String weekdayRepeats;
    public String personName;
    /**
     * day, month and year form the Persian start date that isActiveOn compares against, and day
     * also feeds matchesRepeatUntil.
     */
    public int day;
    public int month;
    public int year;
    public int type;
    /**
     * 0 means no limit, 1 checks against repeatUntilValue, and 2 checks against repeatUntilDate.
     * Any other value makes matchesRepeatUntil fail.
     */
    public int repeatUntilType = 0;
    public long repeatUntilValue;
    public long repeatUntilDate;
    public boolean useCustomImage;
    public byte[] image;
    /**
     * The constructor makes this non-null with offsetPeriod 0, and AlarmScheduler reads its fields
     * without a null check.
     */
    public PreAlarm preAlarm;

    public Reminder() {
        title = description = "";
        preAlarm = new PreAlarm();
        preAlarm.offsetPeriod = 0;
    }

    /**
     * For type 1, both sides are whole days since the epoch. repeatUntilValue is converted from
     * milliseconds, and the other side is this reminder's day placed in out's year and month. For
     * example, a value of 86,400,000 ms is day 1, so only a date on day 1 or earlier passes. Type
     * 2 accepts a date up to and including repeatUntilDate.
     */
    private boolean matchesRepeatUntil(PersianCalendar out) {
        if (repeatUntilType == 0) {
            // nothing to check, return true
            return true;
        } else if (repeatUntilType == 2) {
            if (out.getTimeInMillis() <= repeatUntilDate) {
                // alarmTime is before repeatUntil, return true
                return true;
            }
        } else if (repeatUntilType == 1) {
            long daysSpan = TimeUnit.MILLISECONDS.toDays(repeatUntilValue);
            PersianCalendar start = new PersianCalendar();
            start.clear();
            start.setPersianDate(out.getYear(), out.getMonth(), this.day);
            long daysSpanAlarm = TimeUnit.MILLISECONDS.toDays(start.getTimeInMillis());
            if (daysSpan >= daysSpanAlarm) {
                // daysSpan is not before daysSpanAlarm, return true
                return true;
            }
        }
        return false;
    }

    /**
     * Year and month are folded into one count of months so the comparison crosses year ends. For
     * example, a start of 1400/3 gives 16803, and a date of 1400/5 gives 16805, so the reminder is
     * active.
     */
    public boolean isActiveOn(PersianCalendar date) {
        if (repeatType == 0) {
            return true;
        } else if (repeatType == 3) {
            if (date.getYear() >= year && matchesRepeatUntil(date))
                return true;
        } else if (repeatType == 2) {
            int dateMonthsBase = date.getYear() * 12 + date.getMonth();
            int monthsBase = year * 12 + month;
            if (dateMonthsBase >= monthsBase && matchesRepeatUntil(date))
                return true;
        } else if (repeatType == 1) {
            int dateMonthsBase = date.getYear() * 12 + date.getMonth();
            int monthsBase = year * 12 + month;
            // Type 1 checks only the start month and never applies the repeat-until limit.
            if (dateMonthsBase >= monthsBase)
                return true;
        }

        return false;
    }

    public String getRepeatTypeName() {
        return ReminderHelper.getRepeatTypeName(repeatType);
    }

    /**
     * Uses the same order as getBitmap, wrapping the result as a Drawable. A contact without a
     * photo also falls back to the default man_128 drawable.
     */
    public Drawable getIcon(Context context) {
        Drawable contactIcon = null;
        if (useCustomImage && image != null)  {
            Bitmap cic = BitmapUtils.decodeBytes(image);
            contactIcon = new BitmapDrawable(context.getResources(), cic);
        } else if (contactId > 0) {
            ContactInfo info = ReminderHelper.loadContactInfo(context, contactId, true);
            if (info.photo != null)
                contactIcon = new BitmapDrawable(context.getResources(), info.photo);
            else
                contactIcon = context.getResources().getDrawable(R.drawable.man_128);

        } else {
            contactIcon = context.getResources().getDrawable(R.drawable.man_128);
            // no icon is set
        }
        return contactIcon;
    }

    /**
     * The custom image is decoded only when useCustomImage is set and bytes exist. Otherwise the
     * contact photo is used, or else the man_128 resource.
     */
    public Bitmap getBitmap(Context context) {
        Bitmap contactIcon = null;
        if (useCustomImage && image != null)  {
            contactIcon = BitmapUtils.decodeBytes(image);
        } else if (contactId > 0) {
            ContactInfo info = ReminderHelper.loadContactInfo(context, contactId, true);
            if (info.photo != null)
                contactIcon = info.photo;
            else
                contactIcon = BitmapUtils.loadResourceBitmap(context, R.drawable.man_128);

        } else {
            contactIcon = BitmapUtils.loadResourceBitmap(context, R.drawable.man_128);
            // no icon is set
        }
        return contactIcon;
    }
}
