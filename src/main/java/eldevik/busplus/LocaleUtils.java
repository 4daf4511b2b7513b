package eldevik.busplus;

import java.util.Locale;

/**
 * Tells whether the app runs in Chinese, which picks the Chinese names of routes and stops.
 */
public class LocaleUtils {

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
