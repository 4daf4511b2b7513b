package eldevik.busplus;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;

import java.util.Locale;

/**
 * Contexts whose resources speak the app's language rather than the system's.
 */
public class ContextUtils {
    public static Context wrapLocale(Context base, Locale locale) {
        // Only the resources take the language; system services still come from the base.
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        ContextThemeWrapper localized = new ContextThemeWrapper(base, 0);
        // The override has to come before the wrapper's resources are first used. Android throws
        // if it comes after.
        localized.applyOverrideConfiguration(configuration);
        return localized;
    }
}
