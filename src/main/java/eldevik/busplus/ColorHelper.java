package eldevik.busplus;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class ColorHelper {

    /**
     * A string resource in the given locale, whatever the context's own locale is.
     */
    public static String getLocalizedText(Context context, Locale locale, int resId) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /**
     * A string resource with a count (e.g. "%d min") in the given locale.
     */
    public static String getQuantityString(Context context, Locale locale, int resId, int quantity) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId, quantity);
    }
}
