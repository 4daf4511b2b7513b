/*
 * Supplies the rows of the train widget's collection view. Each onGetViewFactory call creates a
 * factory bound to one widget id, which loads the saved train routes from LitePal in reverse of
 * their stored order and reloads them when the provider signals a data change. While the
 * database-updating flag is set, or when no routes are saved, the list has a single empty-state
 * row. Otherwise each route becomes a row showing departure, destination and a call to action,
 * with text widths budgeted from the stored widget width. Taps reach TrainWidgetProvider as
 * fill-in intents carrying the train collection-view action.
 */
package eldevik.busplus.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import eldevik.busplus.R;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.base.BusApplication;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.models.TrainRouteModel;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.AppUtils;
import eldevik.busplus.ContextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

public class TrainListWidgetService extends RemoteViewsService {

  /**
   * Holds the most recently created factory; each call to onGetViewFactory replaces it.
   */
  public TrainListFactory factory = null;

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    factory = new TrainListFactory(this, intent);
    return factory;
  }

  public class TrainListFactory implements RemoteViewsFactory {

    public Context context = null;
    public int appWidgetId;

    public List<TrainRouteModel> routes = new ArrayList<>();

    public TrainListFactory(Context context, Intent intent) {
      // The wrapped context makes every getString in this factory use the app locale.
      this.context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
      appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

      // Loading in the constructor means getCount has routes before the first onDataSetChanged.
      loadTrainRoutes();
    }

    @Override
    public void onCreate() {
      // In onCreate() you setup any connections / cursors to your data source. Heavy lifting should not be done here.
    }

    @Override
    public void onDestroy() {
      // In onDestroy() you should tear down anything that was set up in onCreate().
    }

    @Override
    public void onDataSetChanged() {
      // Triggered by AppWidgetManager.notifyAppWidgetViewDataChanged on the collection view of this factory.
      loadTrainRoutes();
    }

    @Override
    public int getCount() {
      // Returns 1 in the updating or empty state so that the placeholder row is shown.
      if (PrefUtil.getBoolean(context, "pref_is_updating_db", false) || routes.size() == 0) {
        return 1;
      } else {
        return routes.size();
      }
    }

    @Override
    public RemoteViews getViewAt(int position) {
      ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);

      // Same condition as getCount, so the placeholder is built for position 0.
      if (PrefUtil.getBoolean(context, "pref_is_updating_db", false) || routes.size() == 0) {
        RemoteViews emptyView = new RemoteViews(getPackageName(), R.layout.item_widget_empty);
        emptyView.setInt(R.id.view_container, "setBackgroundResource", themeStyle.getWidgetBackground());
        emptyView.setTextColor(R.id.textView_empty, themeStyle.getWindowBackground());
        emptyView.setTextColor(R.id.textView_empty_content, themeStyle.getGradientColor0());
        emptyView.setTextViewText(R.id.textView_empty, context.getString(R.string.train_common_routes_empty));
        emptyView.setTextViewText(R.id.textView_empty_content, context.getString(R.string.widget_train_cta));

        // Fill-in intent for the pending intent template of the collection view.
        Intent fillInIntent = new Intent(context, TrainWidgetProvider.class);
        fillInIntent.setAction("eldevik.busplus.train.COLLECTION_VIEW_ACTION");
        emptyView.setOnClickFillInIntent(R.id.view_container, fillInIntent);

        return emptyView;
      }

      final TrainRouteModel routeModel = routes.get(position);

      RemoteViews views = new RemoteViews(getPackageName(), R.layout.item_widget_train);

      int arrowSize = AppUtils.dpToPixelSize(24, context);
      views.setInt(R.id.view_container, "setBackgroundResource", themeStyle.getWidgetBackground());
      views.setTextColor(R.id.textView_dept, themeStyle.getWindowBackground());
      views.setTextColor(R.id.textView_dest, themeStyle.getWindowBackground());
      views.setImageViewBitmap(R.id.imageView, AppUtils.drawableToBitmapSized(AppUtils.getTintedDrawable(context, R.drawable.ic_baseline_arrow_right_alt_white_24dp, themeStyle.getWindowBackground()), arrowSize, arrowSize));

      views.setTextColor(R.id.textView_cta, themeStyle.getDividerOverlay());
      views.setImageViewBitmap(R.id.imageView_cta, AppUtils.drawableToBitmapSized(AppUtils.getTintedDrawable(context, R.drawable.ic_keyboard_arrow_right_white_24dp, themeStyle.getDividerOverlay()), arrowSize, arrowSize));

      // English names are used when the locale is not Chinese and an English name exists;
      // otherwise the native name is shown.
      String deptText = !LocaleUtils.isChinese() && !TextUtils.isEmpty(routeModel.getDeptEn()) ? routeModel.getDeptEn() : routeModel.getDept();
      views.setTextViewText(R.id.textView_dept, deptText);
      String destText = !LocaleUtils.isChinese() && !TextUtils.isEmpty(routeModel.getDestEn()) ? routeModel.getDestEn() : routeModel.getDest();
      views.setTextViewText(R.id.textView_dest, destText);
      views.setTextViewText(R.id.textView_cta, context.getString(R.string.train_now));

      // Read per widget id, with 0 meaning unset; the fallback is the screen width minus 32 dp.
      int widgetWidth = PrefUtil.getInt(context, "pref_train_widget_width_" + appWidgetId, 0);
      // If `widgetWidth` not set yet.
      if (widgetWidth == 0) {
        widgetWidth = AppUtils.getScreenWidth(context) - AppUtils.dpToPixelSize(32, context);
      }

      Rect textSize = new Rect();
      TextPaint textPaint = new TextPaint();
      textPaint.setTextSize(AppUtils.spToPx(14, context));
      textPaint.getTextBounds(context.getString(R.string.train_now), 0, context.getString(R.string.train_now).length(), textSize);
      // Each station gets half of the width left after a fixed 88 dp (60 + 16 + 12) and the
      // call-to-action text at 14 sp; for example, 1000 px minus 264 px (88 dp at 3× density)
      // minus 100 px leaves (1000 − 264 − 100) / 2 = 318 px.
      float maxWidth = ((float) widgetWidth - AppUtils.dpToPixelSize(60 + 16 + 12, context) - textSize.width()) / 2;

      textPaint.setTextSize(AppUtils.spToPx(17, context));
      textPaint.getTextBounds(deptText, 0, deptText.length(), textSize);
      // If the departure text fits, the destination gets the unused remainder, maxWidth × 2 −
      // departure width; for example, a departure of 200 px leaves 318 px for the departure and
      // 436 px for the destination.
      if (textSize.width() < maxWidth) {
        views.setInt(R.id.textView_dept, "setMaxWidth", (int) maxWidth);
        views.setInt(R.id.textView_dest, "setMaxWidth", (int) (maxWidth * 2 - textSize.width()));
      } else {
        textPaint.getTextBounds(destText, 0, destText.length(), textSize);
        // Otherwise a destination that fits hands its remainder to the departure; if neither fits,
        // both are capped at maxWidth.
        if (textSize.width() < maxWidth) {
          views.setInt(R.id.textView_dept, "setMaxWidth", (int) (maxWidth * 2 - textSize.width()));
          views.setInt(R.id.textView_dest, "setMaxWidth", (int) maxWidth);
        } else {
          views.setInt(R.id.textView_dept, "setMaxWidth", (int) maxWidth);
          views.setInt(R.id.textView_dest, "setMaxWidth", (int) maxWidth);
        }
      }

      // Fill-in intent for the pending intent template of the collection view.
      Intent fillInIntent = new Intent(context, TrainWidgetProvider.class);
      fillInIntent.setAction("eldevik.busplus.train.COLLECTION_VIEW_ACTION");
      // timingType 0 plus the names, codes and keys of both stations let the provider open this
      // exact route.
      fillInIntent.putExtra("timingType", 0);
      fillInIntent.putExtra("dept", routeModel.getDept());
      fillInIntent.putExtra("deptEn", routeModel.getDeptEn());
      fillInIntent.putExtra("deptCode", routeModel.getDeptCode());
      fillInIntent.putExtra("deptKey", routeModel.getDeptKey());
      fillInIntent.putExtra("dest", routeModel.getDest());
      fillInIntent.putExtra("destEn", routeModel.getDestEn());
      fillInIntent.putExtra("destCode", routeModel.getDestCode());
      fillInIntent.putExtra("destKey", routeModel.getDestKey());
      views.setOnClickFillInIntent(R.id.view_container, fillInIntent);

      return views;
    }

    @Override
    public RemoteViews getLoadingView() {
      return null;
    }

    @Override
    public int getViewTypeCount() {
      // Two view types: the placeholder row and the route row.
      return 2;
    }

    @Override
    public long getItemId(int position) {
      if (PrefUtil.getBoolean(context, "pref_is_updating_db", false) || routes.size() == 0) {
        // Fixed id for the single placeholder row; route rows use the model's hashCode, which
        // hasStableIds promises is stable.
        return 87;
      } else {
        return routes.get(position).hashCode();
      }
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    public final void loadTrainRoutes() {
      // While the database is updating, the list is cleared instead of queried.
      if (!PrefUtil.getBoolean(context, "pref_is_updating_db", false)) {
        routes = LitePal.findAll(TrainRouteModel.class);
        Collections.reverse(routes);
      } else {
        routes = new ArrayList<>();
      }
    }
  }
}
