// Stand-in for the IAB Open Measurement SDK (not served), as Mobile Ads carries it: why a view can't
// be seen, or null when it can.
package eldevik.busplus;

import android.view.View;

public final class ViewUtils {
    public static String getNotVisibleReason(View view) {
        if (!view.isAttachedToWindow()) {
            return "notAttached";
        }
        if (view.getVisibility() == View.GONE) {
            return "viewGone";
        }
        if (view.getVisibility() != View.VISIBLE) {
            return "viewInvisible";
        }
        if (view.getAlpha() == 0.0f) {
            return "viewAlphaZero";
        }
        return null;
    }
}
