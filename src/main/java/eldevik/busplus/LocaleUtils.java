package eldevik.busplus;

import java.util.Locale;

/**
 * Tells whether the app runs in Chinese, which picks the Chinese names of routes and stops.
 */
public class LocaleUtils {

    /**
     * The language the app shows.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Whether the app has its texts in the language it shows (Chinese or English).
     */
    public static boolean isLocaleSupported() {
        return isChinese() || "en".equals(getLocale().getLanguage());
    }

    public static boolean isChinese() {
        // getLanguage gives the bare lowercase code, so zh_TW and zh_CN both count as Chinese.
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
