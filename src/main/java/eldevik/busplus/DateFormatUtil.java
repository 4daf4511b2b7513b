package eldevik.busplus;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtil {

    /**
     * Returns a date string formatted for the default locale.
     */
    public static String formatDateDefault(long timestampMillis) {
        return formatDateInLocale(timestampMillis, Locale.getDefault());
    }

    /**
     * Returns a date string formatted for the specified locale.
     */
    public static String formatDateInLocale(long timestampMillis, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return DateFormats.dateFormat(locale).format(new Date(timestampMillis));
        }
        return DateFormats.fallbackFormat(locale).format(new Date(timestampMillis));
    }

    /**
     * Returns the month and year, shifted by the default time zone offset.
     */
    public static String formatDateTimeLocal(Context context, long timestampMillis) {
        int offsetMillis = TimeZone.getDefault().getOffset(timestampMillis);
        return DateUtils.formatDateTime(
                context,
                timestampMillis - offsetMillis,
                DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_NO_MONTH_DAY);
    }


    /**
     * Returns a date and time string formatted for the default locale.
     */
    public static String formatDateTimeDefault(long timestampMillis) {
        return formatDateTimeInLocale(timestampMillis, Locale.getDefault());
    }

    /**
     * Returns a date and time string formatted for the specified locale.
     */
    public static String formatDateTimeInLocale(long timestampMillis, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return DateFormats.dateTimeFormat(locale).format(new Date(timestampMillis));
        }
        return DateFormats.fallbackFormat(locale).format(new Date(timestampMillis));
    }

}
