package eldevik.busplus;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Times the backend sends (ISO 8601 with the offset, "2024-05-06T08:03:20+08:00") and how long
 * ago they were.
 */
public class DateUtils {

    /**
     * Milliseconds since the epoch; now for a time that does not parse.
     */
    public static long parseTime(String time) {
        try {
            // XXX reads offsets such as +08:00 or Z. Locale.US keeps the digits ASCII whatever the
            // device locale is.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            // A null time makes parse throw, so it also yields now.
            return System.currentTimeMillis();
        }
    }

    /**
     * The time as a calendar; null for a time that does not parse.
     */
    public static Calendar parseCalendar(String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The calendar is in the device's zone. The instant is kept, but the sent offset is
            // not.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(time));
            return calendar;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The time in the backend's format.
     */
    public static String format(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        // The offset written is the calendar's zone, e.g. +08:00 for a calendar in that zone.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * "5 seconds ago", "2 minutes ago", in steps of minResolution ms.
     */
    public static String formatRelative(Context context, long time, long minResolution, boolean abbreviate) {
        // A time in the future reads as "in 5 minutes".
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                minResolution, abbreviate ? android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE : 0).toString();
    }
}
