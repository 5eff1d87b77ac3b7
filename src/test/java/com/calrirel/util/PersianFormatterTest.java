package com.calrirel.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PersianFormatterTest {

    @Test
    public void digitsBecomePersianAndTheLengthStays() {
        String text = "1403/01/05 12:30 دی";
        String persian = PersianFormatter.toPersianDigits(text);
        assertEquals("۱۴۰۳/۰۱/۰۵ ۱۲:۳۰ دی", persian);
        assertEquals(text.length(), persian.length());
    }

    @Test
    public void numbersGetNoGrouping() {
        assertEquals("۱۴۰۳", PersianFormatter.toPersianDigits(1403));
        assertEquals("۱۲۳۴۵۶۷", PersianFormatter.toPersianDigits(1234567));
    }
}
