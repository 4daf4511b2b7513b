package eldevik.busplus;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Contexts whose resources speak the app's language rather than the system's.
 */
public class ContextUtils {
    public static Context wrapLocale(Context base, Locale locale) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
