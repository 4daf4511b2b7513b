/*
 * Sends analytics events to the Facebook app events SDK through one logger kept in a static field
 * and created on first use. Each log method gets it through getLogger, so no setup call is needed
 * first. updateUserId keeps the SDK's user ID in step with the login state.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

import eldevik.busplus.models.ProfileModel;

public class ActivityHelper {
    /**
     * Shared by all callers and null until getLogger or initLogger runs, so flushEvents does
     * nothing before then.
     */
    public static AppEventsLogger logger;

    public static void flushEvents() {
        if (logger != null) {
            logger.flush();
        }
    }

    public static AppEventsLogger getLogger(Context context) {
        if (logger == null) {
            initLogger(context);
        }
        return logger;
    }

    /**
     * Replaces any existing logger, so a second call drops the earlier instance.
     */
    public static void initLogger(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Clears the user ID when logged out or when no profile is stored; otherwise a profile id of
     * 42 is sent as "42".
     */
    public static void updateUserId(Context context) {
        if (!AppUtils.isLoggedIn(context)) {
            AppEventsLogger.clearUserID();
            return;
        }
        ProfileModel profile = AppUtils.getProfile(context);
        if (profile == null) {
            AppEventsLogger.clearUserID();
        } else {
            AppEventsLogger.setUserID(Integer.toString(profile.id));
        }
    }

    public static void logRegistration(Context context) {
        getLogger(context).logEvent("fb_mobile_complete_registration");
    }

    public static void logRate(Context context) {
        getLogger(context).logEvent("fb_mobile_rate");
    }

    public static void logTutorialComplete(Context context) {
        getLogger(context).logEvent("fb_mobile_tutorial_completion");
    }

    /**
     * Null or empty arguments are left out of the bundle, so the event carries between zero and
     * three keys.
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
        getLogger(context).logEvent("GA Event", bundle);
    }
}
