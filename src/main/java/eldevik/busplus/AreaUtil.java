package eldevik.busplus;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * What the app knows of each bus area (ids and names in R.array.busAreaId / busAreaName).
 */
public class AreaUtil {

    /**
     * The city areas whose routes are v2 (RouteUpdater.v2AreaIds).
     */
    public static final List<String> v2AreaIds = Arrays.asList("7", "1", "2", "5", "4", "8", "6");

    public static boolean isV2Area(String area) {
        return v2AreaIds.contains(area);
    }

    /**
     * Outside the v2 areas each direction of a route is a route of its own, and the way back is
     * linked to the way there as its sub path.
     */
    public static boolean hasSubPath(int area) {
        return !isV2Area(Integer.toString(area));
    }

    /**
     * The area's name in the app's language, null for an unknown area.
     */
    public static String getAreaName(Context context, String area) {
        int index = Arrays.asList(context.getResources().getStringArray(R.array.busAreaId)).indexOf(area);
        return index == -1 ? null : context.getResources().getStringArray(R.array.busAreaName)[index];
    }

    /**
     * The area's Chinese name, which data saved under a Chinese locale carries.
     */
    public static String getAreaAlias(Context context, String area) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.TAIWAN);
        return getAreaName(context.createConfigurationContext(configuration), area);
    }
}
