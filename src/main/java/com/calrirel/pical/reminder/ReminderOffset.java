/*
 * Describes how far before a reminder its warning fires, as a unit code and an amount. It converts
 * that offset to milliseconds for alarm times and to Persian text for notifications and choice
 * lists. getPresets supplies the fixed choices, and equals compares both fields, so a stored
 * PreAlarm offset can be matched against a preset.
 */
package com.calrirel.pical.reminder;

import com.calrirel.util.PersianFormatter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ReminderOffset {
    // 0 for none, 1 for minute, 2 for hour, 3 for day
    public int unit;
    /**
     * The amount is a count of the chosen unit, for example 2 with unit 3 means two days.
     */
    public int amount;

    public ReminderOffset(int unit, int amount) {
        this.unit = unit;
        this.amount = amount;
    }

    /**
     * Returns ten fresh entries each call. The first, (0, 0), is the no-warning choice, and it is
     * followed by minute, hour and day amounts in rising order.
     */
    public static ArrayList<ReminderOffset> getPresets() {
        ArrayList<ReminderOffset> presets = new ArrayList<ReminderOffset>();
        presets.add(new ReminderOffset(0, 0));

        presets.add(new ReminderOffset(1, 5));
        presets.add(new ReminderOffset(1, 10));
        presets.add(new ReminderOffset(1, 15));
        presets.add(new ReminderOffset(1, 30));

        presets.add(new ReminderOffset(2, 1));
        presets.add(new ReminderOffset(2, 2));
        presets.add(new ReminderOffset(2, 6));

        presets.add(new ReminderOffset(3, 1));
        presets.add(new ReminderOffset(3, 2));
        return presets;
    }

    /**
     * Unit 0 or any unknown unit yields 0. For example, (2, 6) gives 6 hours, which is 21,600,000
     * ms.
     */
    public long toMillis() {
        long totalMills = 0;
        switch (unit) {
            case 1:
                totalMills = TimeUnit.MINUTES.toMillis(amount);
                break;
            case 2:
                totalMills = TimeUnit.HOURS.toMillis(amount);
                break;
            case 3:
                totalMills = TimeUnit.DAYS.toMillis(amount);
                break;
            default:
                break;
        }
        return totalMills;
    }

    /**
     * Used inside the warning notification text. A unit outside 1 to 3 leaves only the digits and
     * a trailing space.
     */
    public String toLabel() {
        String text = PersianFormatter.toPersianDigits(amount) + " ";
        switch (unit) {
            case 1:
                text += "دقیقه";
                break;
            case 2:
                text += "ساعت";
                break;
            case 3:
                text += "روز";
                break;
        }
        return text;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj != null && obj instanceof ReminderOffset) {
            ReminderOffset offset = (ReminderOffset) obj;
            if (unit == offset.unit && amount == offset.amount) {
                equal = true;
            }
        }
        return equal;
    }

    /**
     * Unlike toLabel, each unit word is followed by "before" (قبل). Unit 0 discards the digits and
     * returns the no-warning phrase instead.
     */
    @Override
    public String toString() {
        String text = PersianFormatter.toPersianDigits(amount) + " ";
        switch (unit) {
            case 0:
                text = "بدون هشدار";
                break;
            case 1:
                text += "دقیقه قبل";
                break;
            case 2:
                text += "ساعت قبل";
                break;
            case 3:
                text += "روز قبل";
                break;

        }
        return text;
    }

}
