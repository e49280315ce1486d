package app.signal.info;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimedLabel {
    public Date time;
    public String label;
    public String title;
    public String detail;

    /**
     * seconds is converted to milliseconds, so 90 becomes 90000.
     */
    public TimedLabel(String label, long seconds, String title, String detail) {
        this.label = label;
        this.time = new Date(seconds * 1000L);
        this.title = title;
        this.detail = detail;
    }

    /**
     * Formats in UTC with a 24-hour clock, so 3600 seconds shows as "01:00".
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    static {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
}
