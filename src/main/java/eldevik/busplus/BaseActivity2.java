package eldevik.busplus;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;

import eldevik.busplus.base.BusApplication;

/**
 * The app's activity type as its fragments and helpers see it: they cast their host to it, whatever
 * screen that is, so every activity of the app is one (through BaseActivity). Each shows the
 * language picked in Settings.
 */
public class BaseActivity2 extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context base) {
        // Only the resources take the language; system services still come from the base.
        Configuration configuration = new Configuration();
        // Read each time an activity attaches: a language picked in Settings reaches activities
        // created afterwards, while ones already open keep the old language until recreated.
        configuration.setLocale(BusApplication.getLocale());
        ContextThemeWrapper localized = new ContextThemeWrapper(base, 0);
        localized.applyOverrideConfiguration(configuration);
        super.attachBaseContext(localized);
    }
}
