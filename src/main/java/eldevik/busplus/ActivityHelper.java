package eldevik.busplus;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import eldevik.busplus.models.ProfileModel;

public class ActivityHelper {
    public static com.facebook.appevents.g logger;

    public static void flushEvents() {
        com.facebook.appevents.g.b();
    }

    /**
     * Created lazily on first use, so callers never see a null logger.
     */
    public static com.facebook.appevents.g getLogger(Context context) {
        if (logger == null) {
            initLogger(context);
        }
        return logger;
    }

    public static void initLogger(Context context) {
        logger = com.facebook.appevents.g.g(context);
    }

    /**
     * A logged-out user and a missing profile take the same branch.
     */
    public static void updateUserId(Context context) {
        if (!AppUtils.isLoggedIn(context)) {
            com.facebook.appevents.g.b();
            return;
        }
        ProfileModel profile = AppUtils.getProfile(context);
        if (profile == null) {
            com.facebook.appevents.g.b();
        } else {
            // The numeric profile id is passed as its decimal string.
            com.facebook.appevents.g.i(Integer.toString(profile.id));
        }
    }

    public static void logRegistration(Context context) {
        getLogger(context).d("fb_mobile_complete_registration");
    }

    public static void logRate(Context context) {
        getLogger(context).d("fb_mobile_rate");
    }

    public static void logTutorialComplete(Context context) {
        getLogger(context).d("fb_mobile_tutorial_completion");
    }

    /**
     * Null or empty values are left out; if all three are empty, the bundle sent is empty.
     */
    public static void logGaEvent(Context context, String category, String action, String label) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(category)) {
            bundle.putString("category", category);
        }
        if (!TextUtils.isEmpty(action)) {
            bundle.putString("action", action);
        }
        if (!TextUtils.isEmpty(label)) {
            bundle.putString("label", label);
        }
        getLogger(context).e("GA Event", bundle);
    }
}
