package eldevik.busplus;

import android.content.Context;

/**
 * The ad A/B groups. SplashActivity copies each group from Remote Config into the settings under
 * its key ("android_home_ad_abtest_group", ...); an unset group is group A.
 */
public class AbTestHelper {

    public static boolean isInGroup(Context context, String key) {
        // Only "B", in any case, counts. A missing key or any other value is group A.
        return "B".equalsIgnoreCase(PrefUtil.getString(context, key, "A"));
    }
}
