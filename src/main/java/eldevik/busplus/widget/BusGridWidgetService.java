/*
 * Feeds a home-screen collection widget with cells built from saved bus stops read through LitePal
 * and from ad state kept in preferences. The service hands the host a factory that loads stops
 * when constructed and again on onDataSetChanged, while getCount, getViewAt and getItemId reread
 * preferences on every call. Each position resolves to one of three cells: a stop, a trailing
 * placeholder cell, or an ad cell, which comes first in the 1 x 1 size and last otherwise. Every
 * cell reuses one layout, toggles its parts by visibility and attaches a fill-in intent for
 * BusWidgetProvider whose "type" extra is 0, 1 or 2.
 */
package eldevik.busplus.widget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import eldevik.busplus.R;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.AdLoadError;
import eldevik.busplus.ContextUtils;
import eldevik.busplus.NativeAdHelper;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.StopSortUtil;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.AppUtils;
import eldevik.busplus.base.BusApplication;
import eldevik.busplus.models.BusStopWidgetModel;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * Bus Widget Service.
 */
public class BusGridWidgetService extends RemoteViewsService {
  /**
   * Window after the last stored ad timestamp during which the ad counts as active. It is static
   * and mutable, so a change affects every factory.
   */
  public static long adIntervalMs = AlarmManager.INTERVAL_HOUR;

  /**
   * Holds only the most recently created factory; each onGetViewFactory call replaces it.
   */
  public WidgetViewsFactory factory;

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    // A new factory, and so a fresh stop load, is created for every request from the host.
    factory = new WidgetViewsFactory(this, intent);
    return factory;
  }

  /**
   * Widget Views Factory
   */
  public class WidgetViewsFactory implements RemoteViewsFactory {
    /**
     * Locale-wrapped context used for every string and preference lookup in this factory.
     */
    public Context context;
    public List<BusStopWidgetModel> stops = new ArrayList<>();

    /**
     * Cells configured for this widget, capped at 9 without ads or 8 with ads by loadStops.
     */
    public int cellCount;
    public int appWidgetId;

    /**
     * Constructor of WidgetViewsFactory.
     * @param context context
     * @param intent intent
     */
    public WidgetViewsFactory(Context context, Intent intent) {
      // Wrapping here makes getString return text in the app's chosen locale rather than the
      // system one.
      this.context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
      // Without the extra the id stays INVALID_APPWIDGET_ID, so the per-widget cell preference is
      // looked up under that value.
      appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
      // Loading here gives getCount valid data even before the first onDataSetChanged.
      loadStops();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Decode Bitmap.
     *
     * @param encodedImage Base64-encoded image.
     * @return bitmap image, nullable.
     */
    public final Bitmap decodeBitmap(String encodedImage) {
      // Any exception thrown while decoding is swallowed, which matters because getViewAt can pass
      // null when no ad image is stored; bytes BitmapFactory cannot decode also end in null.
      try {
        byte[] imageBytes = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
      } catch (Exception ignored) {
        return null;
      }
    }

    /**
     * Check if has fake ad.
     * @return true if has fake ad.
     */
    public final boolean hasFakeAd() {
      // A stored index of -1, the default, means no fake ad; ads must also be enabled.
      int index = PrefUtil.getInt(context, "pref_widget_fake_ad", -1);
      return NativeAdHelper.isAdEnabled(context) && index > -1;
    }

    /**
     * Check if is one by one widget.
     * @return true if is one by one.
     */
    public final boolean isOneByOne() {
      // An unset size falls back to "0 x 0", which counts as the larger layout.
      return PrefUtil.getString(context, "pref_widget_size", "0 x 0").equals("1 x 1");
    }

    /**
     * Check if current ad is active.
     * @return true if is active.
     */
    public final boolean isAdActive() {
      // With the default timestamp of 0 the difference is huge, so the ad is inactive. Stored 30
      // minutes ago, 1,800,000 ms is at most 3,600,000 ms and the ad is active.
      long lastTimestamp = PrefUtil.getLong(context, "pref_widget_ad_timestamp", 0L);
      return NativeAdHelper.isAdEnabled(context)
          && System.currentTimeMillis() - lastTimestamp <= adIntervalMs;
    }

    /**
     * Load stops from databases.
     */
    public final void loadStops() {
      // Cell count defaults to 1 per widget id.
      cellCount = PrefUtil.getInt(context, "pref_widget_cells_" + appWidgetId, 1);

      boolean isNoAd = !NativeAdHelper.isAdEnabled(context);
      int defaultMaxCell = 9;
      // One cell is held back for the ad when ads are enabled.
      int maxCell = isNoAd ? 9 : 8;
      cellCount = Math.min(cellCount, maxCell);

      // While the database is being updated no stops are read, leaving an empty list.
      if (!PrefUtil.getBoolean(context, "pref_is_updating_db", false)) {
        int limit = !isNoAd ? cellCount : defaultMaxCell;
        // Without ads up to 9 rows are fetched and then trimmed; with 4 cells, 9 rows come back
        // and subList keeps 4, so the list never exceeds cellCount.
        stops = LitePal.limit(limit).find(BusStopWidgetModel.class);
        if (stops.size() > cellCount) {
          stops = stops.subList(0, cellCount);
        }
      } else {
        stops = new ArrayList<>();
      }
    }

    @Override
    public void onDataSetChanged() {
      loadStops();
    }

    @Override
    public int getCount() {
      boolean isDbUpdating = PrefUtil.getBoolean(context, "pref_is_updating_db", false);
      int size = !NativeAdHelper.isAdEnabled(context) ? stops.size() : Math.min(stops.size(), cellCount);
      // The +1 leaves room for the placeholder cell, capped by cellCount and 9; during a database
      // update only one cell is shown.
      size = isDbUpdating ? 1 : Math.min(Math.min(size + 1, cellCount), 9);
      // Example with ads: 8 cells, 3 stops and an active ad give min(4, 8) = 4 plus 1, so 5 cells;
      // with 3 cells the placeholder is dropped and the count is 4.
      return size + ((isAdActive() || hasFakeAd()) && stops.size() > 0 ? 1 : 0);
    }

    @Override
    public RemoteViews getViewAt(int position) {
      ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);

      boolean isOneByOne = isOneByOne();
      boolean isAdActive = isAdActive() || hasFakeAd();
      // In the 1 x 1 layout the ad cell comes first, shifting the stops by one
      int increasePosition = isAdActive && isOneByOne && stops.size() > 0 ? 1 : 0;
      // Non-1 x 1 with 3 stops and an ad, count 5: position 3 equals 5 - 2 and is the placeholder,
      // while position 4 matches neither test and falls to the ad branch.
      boolean isEmptyWidget = position >= stops.size() + increasePosition
          && (position == getCount() - (isOneByOne ? 1 : 2) || stops.size() == 0 || !isAdActive);
      // Despite its name this flag selects stop cells: positions below stops.size() normally, or 1
      // through stops.size() in 1 x 1 while an ad shows, leaving position 0 for the ad.
      boolean isAdWidget = isOneByOne
          ? position > (isAdActive ? 0 : -1) && position < stops.size() + (isAdActive ? 1 : 0) :
          position < stops.size();

      // Every branch sets the visibility of all four toggled views, because all cells share one
      // layout.
      if (isEmptyWidget) {
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.item_widget);
        remoteView.setViewVisibility(R.id.view_ad, View.INVISIBLE);
        remoteView.setViewVisibility(R.id.view_stop, View.VISIBLE);
        remoteView.setViewVisibility(R.id.imageView_status, View.INVISIBLE);
        remoteView.setViewVisibility(R.id.textView_status, View.INVISIBLE);

        remoteView.setInt(R.id.view_container, "setBackgroundResource", themeStyle.getWidgetBackground());
        remoteView.setTextViewText(R.id.textView_stop, null);
        remoteView.setTextViewText(R.id.textView_route_name, null);
        remoteView.setTextViewText(R.id.textView_route_destination,
            context.getString(R.string.bus_widget_empty_cta));
        remoteView.setTextColor(R.id.textView_route_destination, themeStyle.getGradientColor0());

        Intent fillInIntent = new Intent(context, BusWidgetProvider.class);
        fillInIntent.setAction("eldevik.busplus.bus.COLLECTION_VIEW_ACTION");
        fillInIntent.putExtra("type", 0);
        remoteView.setOnClickFillInIntent(R.id.view_container, fillInIntent);

        return remoteView;
      } else if (isAdWidget) {
        // In 1 x 1 with an ad, position 1 maps to stops index 0.
        BusStopWidgetModel stopWidgetModel = stops.get(position - (isOneByOne ? (isAdActive ? 1 : 0) : 0));
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.item_widget);
        remoteView.setViewVisibility(R.id.view_ad, View.INVISIBLE);
        remoteView.setViewVisibility(R.id.view_stop, View.VISIBLE);
        remoteView.setViewVisibility(R.id.imageView_status, View.VISIBLE);
        remoteView.setViewVisibility(R.id.textView_status, View.VISIBLE);

        remoteView.setInt(R.id.view_container, "setBackgroundResource", themeStyle.getWidgetBackground());
        // English names are shown unless the locale is Chinese or the English field is empty.
        String routeName = LocaleUtils.isChinese() || TextUtils.isEmpty(stopWidgetModel.routeNameEn)
            ? stopWidgetModel.routeName : stopWidgetModel.routeNameEn;
        String destination = LocaleUtils.isChinese() || TextUtils.isEmpty(stopWidgetModel.destinationEn)
            ? stopWidgetModel.destination : stopWidgetModel.destinationEn;
        String stopName = LocaleUtils.isChinese() || TextUtils.isEmpty(stopWidgetModel.stopNameEn)
            ? stopWidgetModel.stopName : stopWidgetModel.stopNameEn;
        remoteView.setTextViewText(R.id.textView_stop, stopName);
        remoteView.setTextViewText(R.id.textView_route_name, routeName);
        remoteView.setTextViewText(R.id.textView_route_destination,
            context.getString(R.string.destination, destination));
        remoteView.setTextColor(R.id.textView_stop, themeStyle.getWindowBackground());
        remoteView.setTextColor(R.id.textView_route_name, themeStyle.getWindowBackground());
        remoteView.setTextColor(R.id.textView_route_destination, themeStyle.getDividerOverlay());
        // This writes to the model held in stops, so the dash persists for later calls until the
        // next reload.
        if (TextUtils.isEmpty(stopWidgetModel.time)) {
          stopWidgetModel.time = "－";
        }
        // Times longer than three characters without a colon get 14 units, the rest 17; the dash
        // placeholder, one character, gets 17.
        remoteView.setTextViewTextSize(R.id.textView_status, TypedValue.COMPLEX_UNIT_PX,
            stopWidgetModel.time.length() > 3 && !stopWidgetModel.time.contains(":")
                ? Math.min(AppUtils.dpToPx(14f, context), AppUtils.spToPx(14f, context))
                : Math.min(AppUtils.dpToPx(17f, context), AppUtils.spToPx(17f, context)));
        // Status text, text color and icon for the arrival time
        Object[] bundle = StopSortUtil.formatTime(context, themeStyle, stopWidgetModel.time);
        // formatTime must return the text, an int color and an Integer in that order; the casts
        // fail otherwise.
        remoteView.setTextViewText(R.id.textView_status, (CharSequence) bundle[0]);
        remoteView.setTextColor(R.id.textView_status, (int) bundle[1]);
        remoteView.setImageViewBitmap(R.id.imageView_status,
            AppUtils.drawableToBitmapSized(
                AppUtils.getTintedDrawable(context, themeStyle.getTextViewInBackground(),
                    (Integer) bundle[2]),
                AppUtils.dpToPixelSize(72f, context), AppUtils.dpToPixelSize(40f, context)));

        // Type 1 carries the identifiers needed to open this stop; goBack is sent as a string.
        Intent fillInIntent = new Intent(context, BusWidgetProvider.class);
        fillInIntent.setAction("eldevik.busplus.bus.COLLECTION_VIEW_ACTION");
        fillInIntent.putExtra("type", 1);
        fillInIntent.putExtra("routeID", stopWidgetModel.routeID);
        fillInIntent.putExtra("stopID", stopWidgetModel.stopID);
        fillInIntent.putExtra("area", stopWidgetModel.area);
        fillInIntent.putExtra("goBack", Integer.toString(stopWidgetModel.goBack));
        fillInIntent.putExtra("isScienceBusRoute", stopWidgetModel.isScienceParkBusRoute);
        remoteView.setOnClickFillInIntent(R.id.view_container, fillInIntent);

        return remoteView;
      } else {
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.item_widget);
        remoteView.setViewVisibility(R.id.view_ad, View.VISIBLE);
        remoteView.setViewVisibility(R.id.view_stop, View.INVISIBLE);
        remoteView.setViewVisibility(R.id.imageView_status, View.VISIBLE);
        remoteView.setViewVisibility(R.id.textView_status, View.VISIBLE);

        remoteView.setInt(R.id.view_container, "setBackgroundResource", themeStyle.getWidgetBackground());
        // A fake ad takes precedence over any stored real ad data.
        if (hasFakeAd()) {
          int index = PrefUtil.getInt(context, "pref_widget_fake_ad", -1);
          AdLoadError adData = AdLoadError.of(context, index);
          remoteView.setImageViewResource(R.id.imageView_icon, R.drawable.ic_exclamation);
          remoteView.setTextViewText(R.id.textView_route_destination, adData.getTitle());
          remoteView.setTextViewText(R.id.textView_status, adData.getCallToAction());
        } else {
          // Stored title and call to action fall back to "－"; a missing or bad image leaves the
          // icon unchanged.
          Bitmap image = decodeBitmap(PrefUtil.getString(context, "pref_widget_ad_image", null));
          if (image != null) {
            remoteView.setImageViewBitmap(R.id.imageView_icon, image);
          }
          remoteView.setTextViewText(R.id.textView_route_destination, PrefUtil.getString(context,
              "pref_widget_ad_title", "－"));
          remoteView.setTextViewText(R.id.textView_status,
              PrefUtil.getString(context, "pref_widget_ad_cta", "－"));
        }
        remoteView.setTextViewTextSize(R.id.textView_status, TypedValue.COMPLEX_UNIT_PX,
            Math.min(AppUtils.dpToPx(14f, context), AppUtils.spToPx(14f, context)));
        remoteView.setInt(R.id.imageView_icon, "setBackgroundColor", themeStyle.getPrimaryLight());
        remoteView.setTextColor(R.id.textView_route_destination, themeStyle.getDividerOverlay());
        remoteView.setTextColor(R.id.textView_status, themeStyle.getChipText());
        remoteView.setTextColor(R.id.textView_sponsor, themeStyle.getGradientColor0());
        remoteView.setImageViewResource(R.id.imageView_status, themeStyle.getTextViewBackground());
        remoteView.setTextViewText(R.id.textView_sponsor, context.getString(R.string.sponsor));

        Intent fillInIntent = new Intent(context, BusWidgetProvider.class);
        fillInIntent.setAction("eldevik.busplus.bus.COLLECTION_VIEW_ACTION");
        fillInIntent.putExtra("type", 2);
        remoteView.setOnClickFillInIntent(R.id.view_container, fillInIntent);

        return remoteView;
      }
    }

    @Override
    public RemoteViews getLoadingView() {
      // Returning null lets the host use its default loading view.
      return null;
    }

    @Override
    public int getViewTypeCount() {
      // One type suffices because all three cell kinds inflate item_widget.
      return 1;
    }

    /**
     * These conditions repeat isEmptyWidget and isAdWidget from getViewAt and must be changed
     * together, or ids stop matching the views at each position.
     */
    @Override
    public long getItemId(int position) {
      boolean isAdActive = isAdActive() || hasFakeAd();
      // Fixed ids for the empty cell and the ad cell, the stop's hash code otherwise
      return position >= stops.size() + (isOneByOne() && isAdActive && stops.size() > 0 ? 1 : 0)
          && (position == getCount() - (isOneByOne() ? 1 : 2) || stops.size() == 0 || !isAdActive)
          ? 0x2f957801
          : ((!isOneByOne() && position < stops.size())
            || (isOneByOne() && position > (isAdActive ? 0 : -1) && position < stops.size() + (isAdActive ? 1 : 0))
          ? stops.get(position - (isOneByOne() && isAdActive ? 1 : 0)).hashCode() : 0x7dc912ba);
    }

    @Override
    public boolean hasStableIds() {
      // Stable ids let the host match cells across refreshes using getItemId.
      return true;
    }
  }
}
