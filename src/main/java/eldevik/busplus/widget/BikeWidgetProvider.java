/*
 * Drives the bike widget: it builds the widget's frame, header and button actions, binds its list
 * to BikeListWidgetService, and refreshes the saved stations. A full update, from onUpdate, a
 * resize or the refresh button's broadcast, calls updateWidget with updateData true, which starts
 * one TrainApi request per distinct saved station. Each reply is saved back to its LitePal row.
 * The last request's callback, success or failure, goes through refreshWidget to updateTimestamp,
 * which records the time and redraws with updateData false, so no further requests start. List row
 * clicks come back as broadcasts that onReceive turns into BikeActivity launches.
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
import android.widget.RemoteViews;

import eldevik.busplus.Analytics2;
import eldevik.busplus.BikeStationListener;
import eldevik.busplus.ContextUtils;
import eldevik.busplus.DateUtils;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainApi;
import eldevik.busplus.WidgetCellUtils;
import eldevik.busplus.activity.BikeActivity;
import eldevik.busplus.activity.SplashActivity;
import eldevik.busplus.base.BusApplication;
import eldevik.busplus.models.BikeCollectionModel;
import eldevik.busplus.models.BikeModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePal;

public class BikeWidgetProvider extends AppWidgetProvider {
    public PendingIntent pendingIntent = null;

    /**
     * Static entry used by the station callbacks with BikeWidgetProvider.this; it only stamps the
     * time and redraws.
     */
    public static void refreshWidget(BikeWidgetProvider provider, Context context, int appWidgetId) {
        provider.updateTimestamp(context, appWidgetId);
    }

    /**
     * Rebuilds the whole RemoteViews for one widget and pushes it with updateAppWidget. extras
     * must be that widget's options bundle, since its minimum width decides the update-time text.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, Bundle extras, int appWidgetId, boolean updateData) {
        // Widget width in cells. A value of 4 picks the widget_updateTime_medium and none strings
        // below; any other width picks the plain ones.
        final int size = WidgetCellUtils.getCellCount(extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_bike);

        Intent service;
        service = new Intent(context, BikeListWidgetService.class);
        boolean black = ThemeHelper.getThemeMode(context) == ThemeHelper.ThemeMode.BLACK;
        ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);
        service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so the widget id is folded into the data URI. This gives
        // each widget its own adapter intent rather than a shared one.
        service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.listView, service);

        Intent clickIntentTemplate = new Intent(context, BikeWidgetProvider.class);
        clickIntentTemplate.setAction("eldevik.busplus.bike.COLLECTION_VIEW_ACTION");
        clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Row fill-in intents from BikeListWidgetService merge into this template.
        // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any existing matching
        // PendingIntent.
        PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, 0, clickIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.listView, clickPendingIntentTemplate);

        remoteViews.setInt(R.id.view_header, "setBackgroundResource", themeStyle.getWidgetHeaderBackground());

        remoteViews.setTextViewText(R.id.textView_widget, context.getString(R.string.bike_widget_title));
        remoteViews.setTextColor(R.id.textView_widget, themeStyle.getWindowBackground());
        remoteViews.setTextColor(R.id.textView_updateTime, themeStyle.getDividerOverlay());
        remoteViews.setImageViewResource(R.id.imageView_refresh, themeStyle.getRefreshIcon());
        remoteViews.setInt(R.id.imageView_refresh, "setBackgroundResource", black ? R.drawable.button_selected_background_white : R.drawable.button_selected_background);
        remoteViews.setImageViewResource(R.id.imageView_icon, themeStyle.getWidgetIcon());
        remoteViews.setInt(R.id.imageView_icon, "setBackgroundResource", black ? R.drawable.button_selected_background_white : R.drawable.button_selected_background);

        remoteViews.setInt(R.id.view_split, "setBackgroundColor", themeStyle.getProgressTint());
        remoteViews.setInt(R.id.listView, "setBackgroundColor", black ? 0xd8142936 : 0xa0eeeeee);
        // Makes the host call the factory's onDataSetChanged, which rereads the stations from the
        // database.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);

        List<BikeCollectionModel> models;
        // Same rule as the list factory: while the database is being updated no rows are read, so
        // no requests start and only the timestamp is refreshed.
        if (PrefUtil.getBoolean(context, "pref_is_updating_db", false)) {
            models = new ArrayList<>();
        } else {
            models = LitePal.findAll(BikeCollectionModel.class);
        }

        if (updateData) {
            if (models.size() > 0) {
                List<BikeCollectionModel> bikes = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                for (BikeCollectionModel model : models) {
                    // Same area-plus-station-id key as the list factory, so one request goes out
                    // per row the list shows.
                    if (!ids.contains(model.getArea() + model.getStationId())) {
                        ids.add(model.getArea() + model.getStationId());
                        bikes.add(model);
                    }
                }

                // Only the last request refreshes the widget once it finishes.
                for (int i = 0; i < bikes.size(); i++) {
                    refreshStation(context, bikes.get(i), appWidgetId, i == bikes.size() - 1);
                }
            } else {
                // With nothing to fetch, the time is still recorded and the widget redrawn, with
                // no further fetch since updateTimestamp passes false.
                updateTimestamp(context, appWidgetId);
            }
        }

        Intent refreshIntent = new Intent(context, BikeWidgetProvider.class);
        refreshIntent.setAction("eldevik.busplus.bike.APPWIDGET_UPDATE_ACTION");
        // The refresh broadcast carries no "updateData" extra, so onReceive reads it as true and
        // refetches every station.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.imageView_refresh, refreshPendingIntent);

        Intent activityIntent = new Intent(context, BikeActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.view_header, pendingIntent);

        Intent launcherIntent = new Intent(context, SplashActivity.class);
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent launcherPendingIntent = PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.imageView_icon, launcherPendingIntent);

        try {
            // A missing or unparsable stored time falls back to the same default text, through
            // either the null branch or the catch.
            Calendar calendar = DateUtils.parseCalendar(PrefUtil.getString(context, "pref_bike_widget_update_time", null));
            if (calendar != null) {
                if (size == 4) {
                    remoteViews.setTextViewText(R.id.textView_updateTime, context.getString(R.string.widget_updateTime_medium, calendar));
                } else {
                    remoteViews.setTextViewText(R.id.textView_updateTime, context.getString(R.string.widget_updateTime, calendar));
                }
            } else {
                if (size == 4) {
                    remoteViews.setTextViewText(R.id.textView_updateTime, context.getString(R.string.none));
                } else {
                    remoteViews.setTextViewText(R.id.textView_updateTime, context.getString(R.string.widget_updateTime_default));
                }
            }
        } catch (Exception e) {
            if (size == 4) {
                remoteViews.setTextViewText(R.id.textView_updateTime, context.getString(R.string.none));
            } else {
                remoteViews.setTextViewText(R.id.textView_updateTime, context.getString(R.string.widget_updateTime_default));
            }
        }

        // None of the settings above take effect until the views are pushed here, and this
        // replaces the widget's whole layout.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Redraws each given widget id with its own options bundle, after one analytics screen log per
     * call.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean updateData) {
        Analytics2.logScreen(context, "Bike Widget");
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetManager.getAppWidgetOptions(appWidgetId), appWidgetId, updateData);
        }
    }

    /**
     * Stores the current time under "pref_bike_widget_update_time", which updateWidget reads back.
     * It then redraws with updateData false, so the redraw starts no requests.
     */
    public final void updateTimestamp(Context context, int appWidgetId) {
        PrefUtil.putString(context, "pref_bike_widget_update_time", DateUtils.format(Calendar.getInstance()));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidget(context, appWidgetManager, appWidgetManager.getAppWidgetOptions(appWidgetId), appWidgetId, false);
    }

    /**
     * Fetches one station. refresh is true only for the last station in updateWidget's list, and
     * only that callback triggers a redraw.
     */
    public final void refreshStation(final Context context, final BikeCollectionModel collection, final int appWidgetId, final boolean refresh) {
        TrainApi.fetchBikeStation(context, collection.getArea(), collection.getStationId(), new BikeStationListener() {
            @Override
            public void onSuccess(BikeModel model) {
                super.onSuccess(model);
                // Copies the live status into the saved row and persists it, so the list factory
                // shows the new counts when it next reloads.
                collection.setActive(model.isActive());
                collection.setAvailableBikes(model.getAvailableBikes());
                collection.setEmptySpaces(model.getEmptySpaces());
                collection.setLastUpdate(model.getLastUpdate());
                collection.save();

                if (refresh)
                    refreshWidget(BikeWidgetProvider.this, context, appWidgetId);
            }

            @Override
            public void onFailure() {
                // A failed request leaves the saved row as it was; the last request still redraws
                // so the timestamp advances.
                super.onFailure();
                if (refresh)
                    refreshWidget(BikeWidgetProvider.this, context, appWidgetId);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each entry point wraps the context with the app locale so getString returns text in the
        // chosen language.
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        // The base class dispatches standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks; the custom actions are handled below.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, BikeWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        // Custom actions are ignored when no bike widget is placed.
        if (appWidgetIds != null && appWidgetIds.length != 0) {
            if (intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals("eldevik.busplus.bike.APPWIDGET_UPDATE_ACTION")) {
                updateWidgets(context, appWidgetManager, appWidgetIds, intent.getBooleanExtra("updateData", true));
            } else if (intent.getAction().equals("eldevik.busplus.bike.COLLECTION_VIEW_ACTION")) {
                // Station rows add "area" to their fill-in intent and the placeholder row does
                // not, so the placeholder opens BikeActivity with no station.
                if (intent.hasExtra("area")) {
                    // The incoming intent is retargeted so its station extras (area, stationId,
                    // lat, lng) reach BikeActivity; the action and the widget id extra travel with
                    // it.
                    Intent activityIntent = intent.setComponent(new ComponentName(context, BikeActivity.class));
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                } else {
                    Intent activityIntent = new Intent(context, BikeActivity.class);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                }
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize can change the cell count and so the update-time text, so the widget is redrawn
        // and its stations refetched.
        updateWidget(context, appWidgetManager, newOptions, appWidgetId, true);
    }

    @Override
    public void onEnabled(Context context) {
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each update from the host refetches all saved stations rather than only redrawing.
        updateWidgets(context, appWidgetManager, appWidgetIds, true);
    }
}
