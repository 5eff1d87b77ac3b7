/*
 * Pins the calculator's output for fixed places and dates by comparing the string form of its list
 * of seven HH:mm times. The helper sets the method, the high-latitude rule and an Asr factor of 0,
 * then turns the 1-based month into a GregorianCalendar.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;

public class PrayerTimeCalculatorTest {

    private static String times(int method, int highLatitudeRule, double lat, double lon, double tz, int y, int m, int d) {
        PrayerTimeCalculator calculator = new PrayerTimeCalculator();
        calculator.setCalcMethod(method);
        calculator.setHighLatitudeRule(highLatitudeRule);
        calculator.setAsrFactor(0);
        // m - 1 because GregorianCalendar months start at 0; tz is the offset from UTC in hours,
        // e.g. 3.5.
        return calculator.getPrayerTimes(new GregorianCalendar(y, m - 1, d), lat, lon, tz).toString();
    }

    @Test
    public void tehranOnNowruzByTheTehranMethod() {
        assertEquals(Arrays.asList("04:43", "06:06", "12:12", "15:39", "18:17", "18:35", "19:23").toString(),
                times(6, 3, 35.6892, 51.3890, 3.5, 2024, 3, 21));
    }

    @Test
    public void highLatitudeRuleFillsTheNightTimesThatTheSunNeverReaches() {
        // At this latitude in summer, rule 0 leaves the first and last times as -----. Rule 3
        // fills them with 02:22 and 23:56 and also moves the sixth time from 23:46 to 23:07, while
        // the middle times stay the same.
        assertEquals("[-----, 03:54, 13:19, 18:01, 22:44, 23:46, -----]", times(6, 0, 59.91, 10.75, 2, 2024, 6, 21));
        assertEquals("[02:22, 03:54, 13:19, 18:01, 22:44, 23:07, 23:56]", times(6, 3, 59.91, 10.75, 2, 2024, 6, 21));
    }
}
