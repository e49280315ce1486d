/*
 * Holds one news entry whose time is built from epoch seconds, and shares one static formatter
 * that shows such times as UTC hours and minutes.
 */
package app.signal.info;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NewsItem {
    public Date time;
    public String headline;
    public String text;
    public String url;

    /**
     * seconds is converted to milliseconds, so 90 becomes 90000.
     */
    public NewsItem(String headline, long seconds, String text, String url) {
        this.headline = headline;
        this.time = new Date(seconds * 1000L);
        this.text = text;
        this.url = url;
    }

    /**
     * Formats in UTC with a 24-hour clock, so 3600 seconds shows as "01:00".
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    static {
        // Runs once when the class loads, right after the formatter is created, so every later
        // format call already gives UTC.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
}
