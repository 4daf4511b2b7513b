package eldevik.busplus;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * The full-screen map screens draw behind a transparent status bar; their layouts leave room for
 * it themselves (AppUtils.getStatusBarHeight).
 */
public class ActivityBootstrap {
    /**
     * Content is drawn under a transparent status bar, so each layout that uses this must leave
     * its own top space.
     */
    public static void setup(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN puts content under the status bar; LAYOUT_STABLE keeps the insets
        // steady as system bars show or hide.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
