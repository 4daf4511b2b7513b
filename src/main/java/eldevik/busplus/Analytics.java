/*
 * Sends app state to PushService. logUserProperties gathers the theme, login state, LitePal row
 * counts, two preference flags and the member id into one PropertyBuilder. resetMemberId removes
 * only the member id. logEvent tracks an event as a text name plus a JSON attribute object.
 */
package eldevik.busplus;

import android.content.Context;

import cz.msebera.android.httpclient.util.TextUtils;

import eldevik.busplus.models.BikeCollectionModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopWidgetModel;
import eldevik.busplus.models.ProfileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class Analytics {

    public static void resetMemberId() {
        PushService.getInstance().sendProperties(new PropertyBuilder().remove("memberId"));
    }

    public static void logUserProperties(Context context) {
        PropertyBuilder builder = new PropertyBuilder();
        builder.putString("colorSet", ThemeHelper.getThemeMode(context).toString());
        builder.putString("colorTheme", ThemeHelper.getColorTheme(context).toString());
        builder.putBoolean("isLoggedIn", AppUtils.isLoggedIn(context));
        builder.putInt("favoriteCount", LitePal.count(BusStopCollectionModel.class));
        builder.putInt("bikeCount", LitePal.count(BikeCollectionModel.class));
        // Both preference flags default to true when the user has never set them.
        builder.putBoolean(
                "showBusPlate",
                PrefUtil.getBoolean(context, "pref_timeline_car_no", true));
        builder.putBoolean(
                "showMap",
                PrefUtil.getBoolean(context, "pref_auto_show_maps", true));
        builder.putInt("widgetCount", LitePal.count(BusStopWidgetModel.class));
        // memberId is removed both when the user is logged out and when the user is logged in but
        // no profile is stored; it is set only from a non-null profile.
        if (!AppUtils.isLoggedIn(context)) {
            builder.remove("memberId");
        } else {
            ProfileModel profileModel = AppUtils.getProfile(context);
            if (profileModel == null) {
                builder.remove("memberId");
            } else {
                builder.putInt("memberId", profileModel.id);
            }
        }
        PushService.getInstance().sendProperties(builder);
    }

    public static void logEvent(
            String category, String action, String label, String value, HashMap<String, Object> map) {
        // The event name joins action, value and label with spaces, in that order, and a null
        // prints as "null": ("open", null, "home") gives "open null home".
        String json = String.format(Locale.getDefault(), "%s %s %s", action, value, label);
        JSONObject jsonObject = new JSONObject();
        // A JSONException is swallowed, and whatever was put before it is still tracked.
        try {
            jsonObject.put("category", category);
            if (map != null) {
                // The list starts with "category", so a map entry with that key cannot overwrite
                // the category set above.
                List<String> list = new ArrayList<>();
                list.add("category");
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // Entries with a null or empty key, or with a null value, are skipped.
                    if (!TextUtils.isEmpty(entry.getKey())
                            && !list.contains(entry.getKey())
                            && entry.getValue() != null) {
                        list.add(entry.getKey());
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (JSONException ignored) {

        }
        PushService.getInstance().trackEvent(json, jsonObject);
    }
}
