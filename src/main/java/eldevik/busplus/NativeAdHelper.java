package eldevik.busplus;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The ads-free gates. They read the purchases SplashActivity restores from Play Billing at every
 * start: "pref_subscribe" holds the subscription SKUs as a JSON list (null until restored).
 */
public class NativeAdHelper {

    /**
     * A user without a subscription is a free user.
     */
    public static boolean isFreeUser(Context context) {
        List<String> subscriptions = new Gson().fromJson(PrefUtil.getString(context, "pref_subscribe", null),
                new TypeToken<List<String>>() {
                }.getType());
        return subscriptions == null || subscriptions.isEmpty();
    }
}
