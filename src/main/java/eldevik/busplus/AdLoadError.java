package eldevik.busplus;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

import eldevik.busplus.activity.MainActivity;

/**
 * A house ad: one of the app's own promotions. It takes an ad slot when no native ad could be
 * loaded, and the home-screen widget's ad cell. A null intent means the ads-free subscription page
 * (NativeAdHelper.openPurchasePage).
 */
public class AdLoadError {
    public static final int TYPE_METRO = 0;
    public static final int TYPE_STOP_MAP = 1;
    public static final int TYPE_COLOR_THEME = 2;
    public static final int TYPE_ADS_FREE = 3;
    public static final int TYPE_WIDGET = 4;
    /**
     * This bounds load's random pick. A new type must sit below it and get its own case in of, or
     * it falls to the default.
     */
    public static final int TYPE_COUNT = 5;

    public final int type;
    public final String title;
    public final String content;
    public final String callToAction;
    public final Intent intent;

    public AdLoadError(int type, String title, String content, String callToAction, Intent intent) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.callToAction = callToAction;
        this.intent = intent;
    }

    /**
     * The house ad of a type; an unknown type (the widget stores -1 before its first pick) is the
     * ads-free one.
     */
    public static AdLoadError of(Context context, int type) {
        // TYPE_ADS_FREE has no case of its own. It and any unknown type, such as -1 or 7, reach
        // the default, which stores TYPE_ADS_FREE rather than the given type.
        switch (type) {
            case TYPE_METRO:
                return new AdLoadError(type, context.getString(R.string.house_ad_metro_title),
                        context.getString(R.string.house_ad_metro_content), context.getString(R.string.house_ad_open),
                        createPageIntent(context, "metro"));
            case TYPE_STOP_MAP:
                return new AdLoadError(type, context.getString(R.string.house_ad_stop_map_title),
                        context.getString(R.string.house_ad_stop_map_content), context.getString(R.string.house_ad_open),
                        createPageIntent(context, "stopMap"));
            // A null intent sends the tap to the subscription page.
            case TYPE_COLOR_THEME:
                return new AdLoadError(type, context.getString(R.string.house_ad_color_theme_title),
                        context.getString(R.string.house_ad_color_theme_content), context.getString(R.string.house_ad_subscribe),
                        null);
            case TYPE_WIDGET:
                return new AdLoadError(type, context.getString(R.string.house_ad_widget_title),
                        context.getString(R.string.house_ad_widget_content), context.getString(R.string.house_ad_subscribe),
                        null);
            default:
                return new AdLoadError(TYPE_ADS_FREE, context.getString(R.string.house_ad_ads_free_title),
                        context.getString(R.string.house_ad_ads_free_content), context.getString(R.string.house_ad_subscribe),
                        null);
        }
    }

    /**
     * A house ad of a random type.
     */
    public static AdLoadError load(Context context) {
        // nextInt(5) gives 0 to 4, so each of the five types, the widget one included, comes up
        // one time in five.
        return of(context, new Random().nextInt(TYPE_COUNT));
    }

    /**
     * Opens the main screen on a tab, as the launcher shortcuts do.
     */
    public static Intent createPageIntent(Context context, String page) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("shortcut");
        intent.putExtra("page", page);
        // If MainActivity is already in the task, the activities above it are closed rather than a
        // second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Intent getIntent() {
        return intent;
    }
}
