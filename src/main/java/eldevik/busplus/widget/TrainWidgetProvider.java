/*
 * Drives the train home-screen widget. System callbacks and the custom update broadcast all end in
 * updateWidget, which builds the layout. That layout has a list fed by TrainListWidgetService, a
 * broadcast template for row taps, theme colours and click targets. Row taps come back to
 * onReceive as COLLECTION_VIEW_ACTION broadcasts and open either TrainActivity or RailwayActivity.
 * Each callback first wraps the context in the app's chosen locale. Each widget's minimum width is
 * also saved in preferences under its own id.
 */
package eldevik.busplus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import eldevik.busplus.AppUtils;
import eldevik.busplus.Analytics2;
import eldevik.busplus.ContextUtils;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.activity.RailwayActivity;
import eldevik.busplus.activity.SplashActivity;
import eldevik.busplus.activity.TrainActivity;
import eldevik.busplus.base.BusApplication;

public class TrainWidgetProvider extends AppWidgetProvider {

    public PendingIntent intent = null;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Rewrapping first means context.getString in updateWidget resolves R.string.widget_train
        // in the app's chosen language rather than the system one.
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, newOptions, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        // super.onReceive runs first and sends the standard widget broadcasts on to onUpdate,
        // onDeleted and the other overrides; the custom actions below pass through it untouched.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TrainWidgetProvider.class));
        // Returns early when no train widget is placed or the action is null or empty; the empty
        // check also keeps the string switch below from throwing on a null action.
        if (widgetIds == null || widgetIds.length == 0 || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        switch (intent.getAction()) {
            case "eldevik.busplus.train.COLLECTION_VIEW_ACTION":
                // A row tap arrives with that row's fill-in extras merged into the template set in
                // updateWidget; rows carrying timingType open the detail screen, and any other tap
                // opens RailwayActivity.
                if (intent.hasExtra("timingType")) {
                    // setComponent retargets and returns the received intent itself, so every
                    // extra it holds, including the widget id and timingType, reaches
                    // TrainActivity.
                    Intent detailIntent = intent
                            .setComponent(new ComponentName(context,
                                    TrainActivity.class));
                    detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    detailIntent.putExtra("time", System.currentTimeMillis());
                    context.startActivity(detailIntent);
                } else {
                    Intent launchAppIntent = new Intent(context, RailwayActivity.class);
                    launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchAppIntent);
                }
                break;
            case "eldevik.busplus.train.APPWIDGET_UPDATE_ACTION":
                updateWidgets(context, appWidgetManager, widgetIds);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public final void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                   Bundle appWidgetOptions, int appWidgetId) {
        // getInt yields 0 when the option is absent; the converted pixel width is saved under a
        // per-widget key, for example pref_train_widget_width_7 for widget id 7.
        final int minimumWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        PrefUtil.putInt(context, "pref_train_widget_width_" + appWidgetId, AppUtils.dpToPixelSize(minimumWidth, context));

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_train);
        Intent intentService = new Intent(context, TrainListWidgetService.class);
        boolean isBlack = ThemeHelper.getThemeMode(context) == ThemeHelper.ThemeMode.BLACK;
        ThemeHelper.ThemeStyle style = ThemeHelper.getThemeStyle(context);
        intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so putting the intent's own URI form into its data makes
        // each widget id's service intent distinct; without it, all widgets would share one list
        // factory.
        intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.listView, intentService);
        Intent intentTemp = new Intent(context, TrainWidgetProvider.class);
        intentTemp.setAction("eldevik.busplus.train.COLLECTION_VIEW_ACTION");
        intentTemp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code 0 with an intent that differs only by extras means every train widget
        // shares this one PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras with those
        // from the latest update.
        remoteViews.setPendingIntentTemplate(R.id.listView, PendingIntent.getBroadcast(context, 0, intentTemp,
                PendingIntent.FLAG_UPDATE_CURRENT));

        remoteViews.setInt(R.id.view_header, "setBackgroundResource", style.getWidgetHeaderBackground());
        remoteViews.setTextViewText(R.id.textView_widget, context.getString(R.string.widget_train));
        remoteViews.setTextColor(R.id.textView_widget, style.getWindowBackground());
        remoteViews.setImageViewResource(R.id.imageView_icon, style.getWidgetIcon());

        final int width24 = AppUtils.dpToPixelSize(24, context);
        final int width32 = AppUtils.dpToPixelSize(32, context);
        // RemoteViews cannot carry a Drawable object, so each tinted shape is drawn into a bitmap:
        // 32dp square for the background and 24dp for the icon.
        remoteViews.setImageViewBitmap(R.id.imageView_train_bg,
                AppUtils.drawableToBitmapSized(
                        AppUtils.getTintedDrawable(context, R.drawable.bg_widget_icon, style.getGradientColor0()),
                        width32, width32));
        remoteViews.setImageViewBitmap(R.id.imageView_train,
                AppUtils.drawableToBitmapSized(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_drawer_railway_accent_24dp, style.getGradientColor0()),
                        width24, width24));

        remoteViews.setInt(R.id.view_split, "setBackgroundColor", style.getProgressTint());
        // These are ARGB colours: 0xD8 alpha is about 85% opaque over dark blue for the black
        // theme, and 0xA0 is about 63% over light grey otherwise.
        remoteViews.setInt(R.id.listView, "setBackgroundColor", isBlack ? 0xD8142936 : 0xA0EEEEEE);

        // Tells the list's remote factory to reload its data, so rows refresh on every update and
        // not only when the adapter is first bound.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);

        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        remoteViews.setOnClickPendingIntent(R.id.view_header,
                PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent intent = new Intent(context, RailwayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both activity PendingIntents use request code 0 but target different components, so they
        // stay separate: the header opens SplashActivity and the round icon opens RailwayActivity.
        remoteViews.setOnClickPendingIntent(R.id.imageView_train_bg,
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The screen view is logged once per batch, even for an empty id array; each widget is
        // then rebuilt with its current options read from the manager.
        Analytics2.logScreen(context, "Train Widget");
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetManager.getAppWidgetOptions(appWidgetId), appWidgetId);
        }
    }
}
