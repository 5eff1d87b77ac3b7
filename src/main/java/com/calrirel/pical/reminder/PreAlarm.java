package com.calrirel.pical.reminder;

/**
 * The pre-alarm row for one reminder. offsetPeriod 0 means none is scheduled.
 */
public class PreAlarm {
    public long id;
    public long reminderId;
    public int offset; // number of offsetPeriod units
    public int offsetPeriod; // 0 for none, 1 for minute, 2 for hour, 3 for day
    public long preAlarmTime;
    public long creationDate;
    public int counter;

    /**
     * ReminderOffset takes the unit first and the amount second.
     */
    public ReminderOffset getOffset() {
        return new ReminderOffset(offsetPeriod, offset);
    }
}
