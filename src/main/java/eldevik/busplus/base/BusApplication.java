package eldevik.busplus.base;

import android.app.Application;

import org.litepal.LitePal;

/**
 * The app's Application (named in the manifest): sets up what every screen, service and widget
 * reads before any of them runs.
 */
public class BusApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
