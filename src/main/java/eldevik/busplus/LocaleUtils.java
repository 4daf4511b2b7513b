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

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
