/*
 * Static Joda-Time helpers that parse ISO 8601 strings and format them for display in the device's
 * default time zone. They also return the start of today and of tomorrow as ISO strings. The span
 * from now to a given time is rendered as "d:hh:mm", "h:mm" or "mm" followed by a localized unit
 * string. buildHoursDigit and buildMinutesDigit pad numbers to two digits and are shared by the
 * clock format and the duration format.
 */
package de.welvitor.car2share.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import de.welvitor.car2share.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@SuppressLint("SimpleDateFormat")
public class ISO8601DateParser {

    public static String getCurrentUTCDateTime() {
        DateTime now = DateTime.now().withZone(DateTimeZone.UTC);

        return now.toString();
    }

    /**
     * The pattern puts a literal 'T' between date and time so the time is cut off at the last 'T'
     * (weekday names such as "Tue" hold one too); the date is rendered in the device's default zone.
     */
    public static String getDateStr(String dateStr) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("E, dd.MM.yyyy'T'HH:mm:ss'Z'").withZone(DateTimeZone.getDefault());
        DateTime dateTemp = new DateTime(dateStr).withZone(DateTimeZone.getDefault());
        String dateTime = dateTemp.toString(formatter);
        return dateTime.substring(0, dateTime.lastIndexOf('T'));
    }

    public static String getTimeStr(String dateStr) {
        // The deprecated Date getters read hours and minutes in the JVM default zone, which
        // matches the zone set here; 9:05 gives "09:05".
        DateTime dateTemp = new DateTime(dateStr).withZone(DateTimeZone.getDefault());
        Date dateStrValue = dateTemp.toDate();
        String hoursTemp = buildHoursDigit(dateStrValue.getHours());
        String minutesTemps = buildMinutesDigit(dateStrValue.getMinutes());
        return hoursTemp + ":" + minutesTemps;
    }

    protected static String buildHoursDigit(long hours) {
        // Build output with leading zero at single digits: 01,02,03 ...
        int len_hour = (int) Math.floor(Math.log10(Math.abs(hours))) + 1;
        String hoursRet = "";
        if (len_hour == 1 || hours == 0) {
            hoursRet = "0" + hours;

        } else {
            hoursRet = String.valueOf(hours);
        }
        return hoursRet;
    }

    protected static String buildMinutesDigit(long minutes) {

        String minutes_ret = "";
        // Zero is handled on its own because log10(0) is negative infinity; it yields "00".
        if (minutes == 0) {
            minutes_ret = minutes + "0";
        } else {
            int len_minutes = (int) Math.floor(Math.log10(Math.abs(minutes))) + 1;
            if (len_minutes == 1) {
                minutes_ret = "0" + minutes;
            } else {
                minutes_ret = String.valueOf(minutes);
            }
        }
        return minutes_ret;
    }

    public static String getStartDayOfTomorrow() {
        DateTime now = new DateTime();
        LocalDate ld = now.toLocalDate();
        LocalDate tomorrow = ld.plusDays(1);
        DateTime startOfTomorrow = tomorrow.toDateTimeAtStartOfDay(DateTimeZone.getDefault());
        return startOfTomorrow.toString();
    }

    public static String getStartDayOfToday() {
        DateTime now = new DateTime();
        LocalDate ld = now.toLocalDate();
        DateTime todayStart = ld.toDateTimeAtStartOfDay(DateTimeZone.getDefault());
        return todayStart.toString();
    }

    /**
     * The duration runs from now to the given time, so it is positive for a future time and
     * negative for a past one.
     */
    public static long getDurationMillis(String startDate) {
        DateTime start = new DateTime();
        DateTime end = new DateTime(startDate);
        Duration dur = new Duration(start, end);
        return dur.getMillis();
    }

    public static String getDurationBetweenTwoDate(String startDate, Context context) {
        Long durationMillis = getDurationMillis(startDate);
        return buildDurationTime(durationMillis, context);
    }

    public static String buildDurationTime(long milliseconds, Context context) {
        String print_days;
        String print_minutes;
        String print_hours;
        String print_text;
        long uptime = milliseconds;
        // Splits the milliseconds into days, hours and minutes, and drops the seconds. Example:
        // 90,061,000 ms gives 1 day, leaving 3,661,000 ms, which gives 1 hour, leaving 61,000 ms,
        // which gives 1 minute; the result is "1:01:01" plus the day string.
        long days = TimeUnit.MILLISECONDS.toDays(uptime);

        uptime -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(uptime);

        uptime -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(uptime);

        if (days == 0 && hours != 0) {
            // build hours and minutes string
            print_hours = String.valueOf(hours);
            print_minutes = buildMinutesDigit(minutes);
            print_text = print_hours + ":" + print_minutes + context.getResources().getString(R.string.hour);
        } else if (days == 0 && hours == 0) {
            // Under one hour only the padded minutes are shown, for example 45 minutes gives "45"
            // plus the minute string.
            print_minutes = buildMinutesDigit(minutes);
            // build minutes string
            print_text = print_minutes + context.getResources().getString(R.string.minute);
        }
        // build day, hours minutes string
        else {
            print_days = String.valueOf(days);
            print_hours = buildHoursDigit(hours);
            print_minutes = buildMinutesDigit(minutes);
            print_text = print_days + ":" + print_hours + ":" + print_minutes + context.getResources().getString(R.string.day);
        }
        return print_text;
    }

}
