package eldevik.busplus.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import eldevik.busplus.PrefUtil;
import eldevik.busplus.SessionCookieJar;

import java.util.Locale;

import org.litepal.LitePal;

/**
 * The app's Application (named in the manifest): sets up what every screen, service and widget
 * reads before any of them runs.
 */
public class BusApplication extends Application {

    public static Locale locale;

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        SessionCookieJar.context = this;
        applyLocale(this);
    }

    /**
     * The language the app shows: the one picked in Settings ("pref_language": "default" follows
     * the system, else a language tag such as "zh-TW" or "en").
     */
    public static Locale getLocale() {
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Makes the picked language the app's: the default locale and the application's resources. The
     * locale object is kept while the language stays the same.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        String language = PrefUtil.getString(context, "pref_language", "default");
        Locale picked = TextUtils.isEmpty(language) || "default".equals(language)
                ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Locale.forLanguageTag(language);
        if (picked.equals(locale)) {
            return;
        }
        locale = picked;
        Locale.setDefault(picked);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(picked);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
