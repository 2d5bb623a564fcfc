package com.velnelia.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the maker's helper library: date patterns, parsing and formatting, in English.
 */
public class DateHelper {
    /** The feeds' pubDate, such as "Tue, 15 Dec 2026 10:00:00 +0900". */
    public static final String EEEDDMMMYYYYHHmmss = "EEE, dd MMM yyyy HH:mm:ss Z";
    /** How dates are stored: text order is time order. */
    public static final String YYYYMMDDHHmmssFull = "yyyy/MM/dd HH:mm:ss";
    private static final String YYYYMMDDHHmmss = "yyyyMMddHHmmss";

    /**
     * Throws IllegalArgumentException when the text does not match the pattern.
     */
    public static Date getDate(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static String getDateString(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Now, as yyyyMMddHHmmss.
     */
    public static String getYYYYMMDDHHmmssString() {
        return getDateString(YYYYMMDDHHmmss, new Date());
    }
}
