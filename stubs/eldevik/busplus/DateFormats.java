// Stand-in for material's UtcDates date formats (package-private in material 1.4.0), as the tree's
// DateFormatUtil copy (material's DateStrings) calls them: medium date and date-time formats for a
// locale, in UTC.
package eldevik.busplus;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormats {
    public static DateFormat dateFormat(Locale locale) {
        return utc(DateFormat.getDateInstance(DateFormat.MEDIUM, locale));
    }

    public static DateFormat dateTimeFormat(Locale locale) {
        return utc(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale));
    }

    public static DateFormat fallbackFormat(Locale locale) {
        return utc(DateFormat.getDateInstance(DateFormat.MEDIUM, locale));
    }

    public static DateFormat utc(DateFormat format) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
