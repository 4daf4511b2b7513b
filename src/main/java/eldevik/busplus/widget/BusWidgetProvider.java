/*
 * Drives a home-screen widget that lists saved bus stops with their arrival times. Each system
 * callback wraps the context with the app locale and then funnels into updateWidgets, which calls
 * buildWidgetViews once per widget id. buildWidgetViews sizes the grid from the widget's cell
 * dimensions, binds it to BusGridWidgetService and wires the click intents. When asked to reload
 * data, it also fires one ETA request per stored stop, and each request's callback saves the time
 * and redraws through updateWithTimestamp. State is shared through preferences: the ad timestamp
 * and type, a stop limit per widget, the last update time, and an updating-db flag that suppresses
 * loading while it is set.
 */
package eldevik.busplus.widget;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import eldevik.busplus.R;
import eldevik.busplus.ContextUtils;
import eldevik.busplus.AreaUtil;
import eldevik.busplus.Analytics;
import eldevik.busplus.Analytics2;
import eldevik.busplus.AdLoadError;
import eldevik.busplus.BusStopCallback;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.TrainApi;
import eldevik.busplus.RouteShapeLoader;
import androidx.core.content.ContextCompat;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.SplashActivity;
import eldevik.busplus.activity.SubscribeActivity;
import eldevik.busplus.activity.WidgetSettingActivity;
import eldevik.busplus.base.BusApplication;
import eldevik.busplus.NativeAdHelper;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.DateUtils;
import eldevik.busplus.service.TimelineService;
import eldevik.busplus.WidgetCellUtils;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopWidgetModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.litepal.LitePal;
import org.litepal.exceptions.LitePalSupportException;

public class BusWidgetProvider extends AppWidgetProvider {

  /**
   * One hour in milliseconds (3600 × 1000 = 3,600,000); onReceive compares the elapsed time since
   * the stored ad timestamp against it.
   */
  public static long ADD_INTERVAL = 3600 * 1000;
  /**
   * Static, so every provider instance sees the same value; when non-null, a fake-ad tap is passed
   * to its click handler instead of launching an activity.
   */
  public static View fakeAdView = null;
  public PendingIntent pendingIntent = null;

  /**
   * Runs when the widget is resized, so the views are rebuilt from newOptions rather than the
   * stored options; this makes the column and row counts match the new size, and the stop data is
   * reloaded too.
   */
  @Override
  public void onAppWidgetOptionsChanged(final Context context, AppWidgetManager appWidgetManager,
      int appWidgetId, Bundle newOptions) {
    Context localizedContext = ContextUtils.wrapLocale(context, BusApplication.getLocale());
    super.onAppWidgetOptionsChanged(localizedContext, appWidgetManager, appWidgetId, newOptions);
    buildWidgetViews(localizedContext, appWidgetManager, appWidgetId, newOptions, true);
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(ContextUtils.wrapLocale(context, BusApplication.getLocale()), appWidgetIds);
  }

  @Override
  public void onDisabled(Context context) {
    super.onDisabled(ContextUtils.wrapLocale(context, BusApplication.getLocale()));
  }

  /**
   * Runs when the first widget of this provider is placed; it resets the ad preferences and
   * redraws every widget before logging the event.
   */
  @Override
  public void onEnabled(Context context) {
    Context localizedContext = ContextUtils.wrapLocale(context, BusApplication.getLocale());
    super.onEnabled(localizedContext);
    updateAllWidgets(localizedContext);

    Analytics.logEvent("System", "Added", "Widget", "", null);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Context localizedContext = ContextUtils.wrapLocale(context, BusApplication.getLocale());
    // The super call must come first so the standard widget broadcasts still reach onUpdate,
    // onDeleted and the other callbacks.
    super.onReceive(localizedContext, intent);
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(localizedContext);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(localizedContext,
        BusWidgetProvider.class));

    // Nothing is done when no widget of this provider exists or the intent carries no action.
    if (appWidgetIds == null || appWidgetIds.length == 0 || intent.getAction() == null) {
      return;
    }

    if (intent.getAction().equals("eldevik.busplus.bus.APPWIDGET_UPDATE_ACTION")) {
      long widgetADTime = PrefUtil.getLong(localizedContext, "pref_widget_ad_timestamp", 0L);
      // Because updateAllWidgets writes 0 as the timestamp, the elapsed time right after it equals
      // the current epoch millis, which is far above 3,600,000, so this is false.
      boolean widgetADLoadDone = System.currentTimeMillis() - widgetADTime <= ADD_INTERVAL;
      if (!widgetADLoadDone || fakeAdView == null) {
        updateAllWidgets(localizedContext);
      }

      // Defaults to true, so a tap on the refresh button, whose intent carries no such extra,
      // reloads stop data.
      boolean updateData = intent.getBooleanExtra("updateData", true);
      if (updateData) {
        updateAllWidgets(localizedContext);
      }
      updateWidgets(localizedContext, appWidgetManager, appWidgetIds, updateData);
    } else if (intent.getAction().equals("eldevik.busplus.bus.COLLECTION_VIEW_ACTION")) {
      // Selects what a tapped grid item does: 0 opens widget settings, 1 starts the timeline
      // service, 2 handles the fake-ad tile; a missing extra is treated as 1.
      int type = intent.getIntExtra("type", 1);
      switch (type) {
        case 0:
          Intent settingsIntent = new Intent(localizedContext, WidgetSettingActivity.class);
          settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          localizedContext.startActivity(settingsIntent);
          break;
        case 1:
          Intent timelineIntent = new Intent(localizedContext, TimelineService.class);
          // Route and stop identity are copied from the fill-in intent onto the service intent;
          // ContextCompat.startForegroundService uses startForegroundService on API 26 and later,
          // where a receiver cannot start a plain background service.
          timelineIntent.putExtra("routeID", intent.getStringExtra("routeID"));
          timelineIntent.putExtra("stopID", intent.getStringExtra("stopID"));
          timelineIntent.putExtra("area", intent.getStringExtra("area"));
          timelineIntent.putExtra("goBack", intent.getStringExtra("goBack"));
          timelineIntent.putExtra("isScienceBusRoute", intent.getBooleanExtra("isScienceBusRoute", false));
          timelineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          ContextCompat.startForegroundService(localizedContext, timelineIntent);
          break;
        case 2:
          // The value is -1 if updateAllWidgets has never stored a type.
          int fakeAdType = PrefUtil.getInt(localizedContext, "pref_widget_fake_ad", -1);

          if (fakeAdView != null) {
            fakeAdView.callOnClick();
          } else {
            // AdLoadError maps the stored type to an intent; when it yields none, the subscription
            // screen is opened instead.
            AdLoadError adLoadError = AdLoadError.of(localizedContext, fakeAdType);

            Intent adIntent = adLoadError.getIntent();
            if (adIntent == null) {
              adIntent = new Intent(localizedContext, SubscribeActivity.class);
            }
            adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Types 4 to 6 inclusive add the interstitial flag; updateAllWidgets stores only 3 or
            // 4, so a stored 4 gets the flag and a 3 does not.
            boolean showInterstitial = 4 <= fakeAdType && fakeAdType <= 6;
            if (showInterstitial) {
              adIntent.putExtra("showInterstitial", true);
            }

            // If no activity resolves the intent, the tap simply has no effect.
            try {
              localizedContext.startActivity(adIntent);
            } catch (ActivityNotFoundException e) {
              // do nothing
            }

            // Analytics
            Analytics2.logEvent(localizedContext, "adblock", "click", "fake ad");
          }
          // Each fake-ad tap picks a new ad type and redraws the widgets without reloading data.
          updateAllWidgets(localizedContext);
          break;
      }
      // Runs for every type, including values that match no case, and reloads data for all
      // widgets.
      updateWidgets(localizedContext, appWidgetManager, appWidgetIds, true);
    }
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    Context localizedContext = ContextUtils.wrapLocale(context, BusApplication.getLocale());
    super.onUpdate(localizedContext, appWidgetManager, appWidgetIds);
    // A system-scheduled update always reloads stop data.
    updateWidgets(localizedContext, appWidgetManager, appWidgetIds, true);
  }

  public final void updateAllWidgets(Context context) {
    Random random = new Random();
    // nextInt(2) yields 0 or 1, so the stored type is 3 or 4.
    int fakeAdType = random.nextInt(2) + 3;
    
    PrefUtil.putLong(context, "pref_widget_ad_timestamp", 0L);

    PrefUtil.putInt(context, "pref_widget_fake_ad", fakeAdType);

    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
        BusWidgetProvider.class));
    // Passes false, so only the views are redrawn and no ETA requests are sent.
    updateWidgets(context, appWidgetManager, appWidgetIds, false);
  }

  public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
      boolean updateData) {
    // Reads the widget's current size options from the manager, unlike onAppWidgetOptionsChanged,
    // which passes the new options directly.
    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
    buildWidgetViews(context, appWidgetManager, appWidgetId, options, updateData);
  }

  public final void buildWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
      Bundle options, boolean updateData) {
    int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
    int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
    // Cell counts come from the minimum width and height in dp; exactly 3 columns selects the
    // two-column layout, and any other count selects the three-column layout.
    int cols = WidgetCellUtils.getCellCount(minWidth);
    int rows = WidgetCellUtils.getCellCount(minHeight);

    boolean isBlackMode = ThemeHelper.getThemeMode(context) == ThemeHelper.ThemeMode.BLACK;
    final ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);

    int layoutId = cols == 3 ? R.layout.widget_bus_two_columns : R.layout.widget_bus_three_columns;
    RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

    Intent adService = new Intent(context, BusGridWidgetService.class);

    boolean isPurchased = !NativeAdHelper.isAdEnabled(context);

    // Each size branch gives one more stop slot when ads are off than when they are on; for
    // example, 4 columns and 3 rows give 5 slots with ads on and 6 with ads off.
    int maxStopSize;
    if (rows < 3) {
      if (cols == 3) {
        maxStopSize = isPurchased ? 2 : 1;
      } else {
        maxStopSize = isPurchased ? 3 : 2;
      }
    } else if (rows == 3) {
      if (cols == 3) {
        maxStopSize = isPurchased ? 4 : 3;
      } else {
        maxStopSize = isPurchased ? 6 : 5;
      }
    } else {
      maxStopSize = cols == 3 ? isPurchased ? 6 : 5 : isPurchased ? 9 : 8;
    }

    // Bind the intent to the adapter
    adService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    // Intent.filterEquals ignores extras, so turning the intent into its URI form makes each
    // widget's service intent distinct by id; without this, one adapter could serve several
    // widgets.
    adService.setData(Uri.parse(adService.toUri(Intent.URI_INTENT_SCHEME)));

    // On one specific device model matched by Build.MODEL, the size is forced to 1 × 1, which
    // below selects the largest stop limit.
    if(Build.MODEL.equalsIgnoreCase("ASUS_I01WD")) {
      cols = 1;
      rows = 1;
    }

    String widgetSize = cols + " x " + rows;
    // The preference is written only when the size string changes, which avoids a write on every
    // redraw.
    if (!PrefUtil.getString(context, "pref_widget_size", "").equals(widgetSize)) {
      PrefUtil.putString(context, "pref_widget_size", widgetSize);
    }

    // A 1 × 1 widget overrides the size table and gets 9 slots with ads off or 8 with ads on.
    if (widgetSize.equals("1 x 1")) {
      maxStopSize = isPurchased ? 9 : 8;
    }

    // Stored under a key per widget id; for example, widget 12 with a limit of 5 writes
    // pref_widget_cells_12 = 5.
    PrefUtil.putInt(context, "pref_widget_cells_" + appWidgetId, maxStopSize);

    views.setRemoteAdapter(R.id.gridView, adService);

    // Individual items of a collection cannot set up their own pending intents; the collection sets up a pending
    // intent template instead, and the individual items set a fill-in intent to make it unique per item.
    Intent toastIntent = new Intent(context, BusWidgetProvider.class);
    toastIntent.setAction("eldevik.busplus.bus.COLLECTION_VIEW_ACTION");
    toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    // Tapped grid items merge their fill-in intent into this template, producing the
    // COLLECTION_VIEW_ACTION broadcast that onReceive handles.
    PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 0, toastIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    views.setPendingIntentTemplate(R.id.gridView, toastPendingIntent);

    views.setTextViewText(R.id.textView_widget, context.getString(R.string.settings_widget));
    views.setInt(R.id.view_header, "setBackgroundResource",
        themeStyle.getWidgetHeaderBackground());
    views.setTextColor(R.id.textView_widget, themeStyle.getWindowBackground());
    views.setTextColor(R.id.textView_updateTime, themeStyle.getDividerOverlay());

    views.setImageViewResource(R.id.imageView_refresh, themeStyle.getRefreshIcon());
    views.setInt(R.id.imageView_refresh, "setBackgroundResource", isBlackMode ?
        R.drawable.button_selected_background_white : R.drawable.button_selected_background);
    views.setImageViewResource(R.id.imageView_icon, themeStyle.getWidgetIcon());
    views.setInt(R.id.imageView_icon, "setBackgroundResource", isBlackMode ?
        R.drawable.button_selected_background_white : R.drawable.button_selected_background);

    views.setInt(R.id.view_split, "setBackgroundColor", themeStyle.getProgressTint());
    views.setInt(R.id.gridView, "setBackgroundColor", isBlackMode ? 0xd8142936 : 0xa0eeeeee);

    views.setInt(R.id.view_empty, "setBackgroundResource", themeStyle.getWidgetBackground());
    views.setTextColor(R.id.textView_empty, themeStyle.getWindowBackground());
    views.setTextColor(R.id.textView_empty_content, themeStyle.getDividerOverlay());

    // Makes the grid's factory run onDataSetChanged so the rows are rebuilt.
    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridView);

    if (updateData) {
      List<BusStopWidgetModel> busStopWidgetModelList;
      try {
        // The query is limited to maxStopSize when ads are on and to 9 when they are off, whatever
        // the size; a LitePal failure leaves an empty list.
        busStopWidgetModelList = LitePal.limit(NativeAdHelper.isAdEnabled(context) ? maxStopSize : 9).find(BusStopWidgetModel.class);
      } catch (LitePalSupportException e) {
        busStopWidgetModelList = new ArrayList<>();
      }
      // While the database is being updated, no ETA requests are issued.
      if (!PrefUtil.getBoolean(context, "pref_is_updating_db", false)) {
        for (int i = 0; i < busStopWidgetModelList.size(); i++) {
          // Every stop's callback redraws the widget, so results are shown whichever request
          // finishes last.
          loadStopEta(context, busStopWidgetModelList.get(i), appWidgetManager, appWidgetId, true);
        }
      }

      // With no stops there are no callbacks, so the timestamp and redraw happen here;
      // updateWithTimestamp passes false, so this does not loop back into loading.
      if (busStopWidgetModelList.size() == 0) {
        updateWithTimestamp(context, appWidgetId);
      }
    }

    Intent headerIntent = new Intent(context, BusWidgetProvider.class);
    // The refresh tap sends the update action without an updateData extra, which onReceive treats
    // as true.
    headerIntent.setAction("eldevik.busplus.bus.APPWIDGET_UPDATE_ACTION");
    PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, headerIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    views.setOnClickPendingIntent(R.id.imageView_refresh, refreshPendingIntent);

    Intent settingsIntent = new Intent(context, WidgetSettingActivity.class);
    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // MainActivity is placed beneath the settings screen so that Back from settings returns into
    // the app.
    PendingIntent settingsPendingIntent = TaskStackBuilder.create(context)
        .addNextIntent(new Intent(context, MainActivity.class))
        .addNextIntentWithParentStack(settingsIntent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    views.setOnClickPendingIntent(R.id.view_header, settingsPendingIntent);

    Intent appIntent = new Intent(context, SplashActivity.class);
    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    views.setOnClickPendingIntent(R.id.imageView_icon, appPendingIntent);

    try {
      // The label depends on width: 3 columns uses the short format, 4 the medium format, and any
      // other count the full format; a missing time or any parse or format exception falls back to
      // a placeholder, which is "none" on 3 columns.
      Calendar calendar = DateUtils.parseCalendar(PrefUtil.getString(context, "pref_widget_update_time", null));
      if (calendar != null) {
        if (cols == 3) {
          views.setTextViewText(R.id.textView_updateTime,
              context.getString(R.string.widget_updateTime_short, calendar));
        } else if (cols == 4) {
          views.setTextViewText(R.id.textView_updateTime,
              context.getString(R.string.widget_updateTime_medium, calendar));
        } else {
          views.setTextViewText(R.id.textView_updateTime,
              context.getString(R.string.widget_updateTime, calendar));
        }
      } else {
        if (cols == 3) {
          views.setTextViewText(R.id.textView_updateTime, context.getString(R.string.none));
        } else {
          views.setTextViewText(R.id.textView_updateTime,
              context.getString(R.string.widget_updateTime_default));
        }
      }
    } catch (Exception e) {
      if (cols == 3) {
        views.setTextViewText(R.id.textView_updateTime, context.getString(R.string.none));
      } else {
        views.setTextViewText(R.id.textView_updateTime,
            context.getString(R.string.widget_updateTime_default));
      }
    }

    // Must come last so that every setter above is included in the pushed views.
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  /**
   * Logs one screen view per call, not per widget, then redraws each id.
   */
  public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean updateData) {
    // Analytics
    Analytics2.logScreen(context, "Widget");

    for (int appWidgetId : appWidgetIds) {
      updateWidget(context, appWidgetManager, appWidgetId, updateData);
    }
  }

  /**
   * Fetches one stop's arrival time; with refresh true, both success and failure notify the grid
   * and redraw with a fresh timestamp.
   */
  public final void loadStopEta(final Context context, final BusStopWidgetModel stop, final AppWidgetManager appWidgetManager, final int appWidgetId, final boolean refresh) {
    BusStopCallback busStopCallback = new BusStopCallback() {
      @Override
      public void onSuccess(BusStopCollectionModel response) {
        super.onSuccess(response);
        // While the database-updating flag is set, a successful result is discarded, with no save
        // and no redraw.
        if (PrefUtil.getBoolean(context, "pref_is_updating_db", false)) {
          return;
        }

        // The arrival time is saved onto the stored model so the grid reads it when it reloads.
        stop.time = response.time;
        stop.save();

        if (refresh) {
          appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridView);

          BusWidgetProvider.refreshWidget(BusWidgetProvider.this, context, appWidgetId);
        }
      }

      @Override
      public void onFailure() {
        super.onFailure();
        if (refresh) {
          appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridView);

          BusWidgetProvider.refreshWidget(BusWidgetProvider.this, context, appWidgetId);
        }
      }
    };

    // stop.area must be decimal text because it is parsed here; non-science-park stops in a Taiwan
    // bus area use RouteShapeLoader, and all others use TrainApi, with the V2 flag passed only
    // when both the area and the stop support it.
    if (!stop.isScienceParkBusRoute && AreaUtil.isTaiwanBusArea(Integer.parseInt(stop.area))) {
      RouteShapeLoader.fetchArrivalTime(context, stop.area, stop.routeID, stop.stopID, stop.stopName, stop.goBack,
          AreaUtil.isV2Area(stop.area) && stop.isV2, stop.isScienceParkBusRoute, busStopCallback);
    } else {
      TrainApi.fetchStopEta(context, stop.area, stop.routeID, stop.stopID, stop.goBack,
          AreaUtil.isV2Area(stop.area) && stop.isV2, stop.isScienceParkBusRoute, busStopCallback);
    }
  }

  /**
   * Stores the current time as text under pref_widget_update_time, which buildWidgetViews parses
   * back for its label, then redraws without requesting new data.
   */
  public final void updateWithTimestamp(Context context, int appWidgetId) {
    Calendar calendar = Calendar.getInstance();
    String timestamp = DateUtils.format(calendar);
    PrefUtil.putString(context, "pref_widget_update_time", timestamp);

    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    updateWidget(context, appWidgetManager, appWidgetId, false);
  }

  /**
   * Static bridge through which the anonymous callbacks in loadStopEta reach the provider
   * instance.
   */
  public static void refreshWidget(BusWidgetProvider busWidgetProvider, Context context, int appWidgetId) {
    busWidgetProvider.updateWithTimestamp(context, appWidgetId);
  }
}
