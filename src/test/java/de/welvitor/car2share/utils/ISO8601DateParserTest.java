/*
 * Checks ISO8601DateParser's display formats: zero-padded 24-hour time, a weekday with a
 * day.month.year date, and durations whose unit grows from minutes to hours to days.
 */
package de.welvitor.car2share.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ISO8601DateParserTest {
    @Test
    public void formatsTimesDatesAndDurations() {
        assertEquals("09:05", ISO8601DateParser.getTimeStr(new DateTime(2024, 5, 7, 9, 5).toString()));
        assertEquals("00:00", ISO8601DateParser.getTimeStr(new DateTime(2024, 5, 7, 0, 0).toString()));
        assertEquals("13:45", ISO8601DateParser.getTimeStr(new DateTime(2024, 5, 7, 13, 45).toString()));
        assertEquals("Tue, 07.05.2024", ISO8601DateParser.getDateStr(new DateTime(2024, 5, 7, 9, 5).toString()));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals("07min", ISO8601DateParser.buildDurationTime(7 * 60000L, context));
        assertEquals("3:05h", ISO8601DateParser.buildDurationTime((3 * 60 + 5) * 60000L, context));
        // 90061000 ms is 1 day, 1 hour, 1 minute and 1 second; the seconds are dropped, giving
        // 1:01:01d.
        assertEquals("1:01:01d", ISO8601DateParser.buildDurationTime(90061000L, context));
    }
}
