/*
 * Converts between millisecond timestamps and the yyyy-MM-dd and yyyy-MM-dd HH:mm texts, and
 * parses server times given either as seconds strings or as UTC text. Each call creates its own
 * SimpleDateFormat, so no formatter is shared between threads. Parse failures yield 0 instead of
 * an exception.
 */
package com.sydafen.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具：服务端的时间是秒数字符串（可带小数），界面上的日期是 yyyy-MM-dd 或 yyyy-MM-dd HH:mm。
 */
public class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * 毫秒 → "yyyy-MM-dd HH:mm"
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd" → 毫秒；无法解析时为 0
     */
    public static long dateToMillis(String date) {
        return parse(date, DATE_PATTERN);
    }

    /**
     * "yyyy-MM-dd HH:mm" → 毫秒；无法解析时为 0
     */
    public static long toTimeMillis(String dateTime) {
        return parse(dateTime, TIME_PATTERN);
    }

    /**
     * 服务端的秒数字符串（如 "1500000000.0"）或 "yyyy-MM-dd" 文本 → Date
     */
    public static Date parseDate(String time) {
        // Digits with an optional fraction count as seconds, so "1500000000.5" becomes
        // 1500000000500 ms; anything else is read as a yyyy-MM-dd date, and a text that fits
        // neither yields the epoch (0 ms).
        if (time.matches("\\d+(\\.\\d*)?")) {
            return new Date((long) (Double.parseDouble(time) * 1000));
        }
        return new Date(dateToMillis(time));
    }

    /**
     * UTC 时间（如 "2017-06-01T12:00:00Z"）→ 秒
     */
    public static long parseUtcTime(String utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The trailing Z is matched only as a literal, so the zone must be set explicitly for the
        // fields to be read as UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Divides by 1000 so the result is in seconds, the unit SstTokenManager stores in
            // sstExp and compares with the current time.
            return format.parse(utc).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static long parse(String text, String pattern) {
        try {
            // Parses in the device's default time zone, so the same text gives different millis on
            // devices in different zones.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
