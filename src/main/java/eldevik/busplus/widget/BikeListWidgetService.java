/*
 * Supplies the rows of the bike widget's list by reading saved bike stations from the LitePal
 * database and turning each one into a RemoteViews row. The widget host gets a factory through
 * onGetViewFactory. It then calls onDataSetChanged to reload the station list, and getCount,
 * getViewAt and getItemId to draw it. Each of those row methods checks the same condition: the
 * "pref_is_updating_db" flag or an empty list. When that holds, they report a single placeholder
 * row instead of stations. Clicking a row only fills in an intent; the widget provider sets the
 * matching template and handles the resulting broadcast.
 */
package eldevik.busplus.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import eldevik.busplus.ContextUtils;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.base.BusApplication;
import eldevik.busplus.models.BikeCollectionModel;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BikeListWidgetService extends RemoteViewsService {
    /**
     * Holds the latest factory handed to the host; each call to onGetViewFactory replaces it.
     */
    public BikeListFactory factory;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        factory = new BikeListFactory(this);
        return factory;
    }

    /**
     * A non-static inner class, so getViewAt can call the service's getPackageName for the
     * RemoteViews it builds.
     */
    public class BikeListFactory implements RemoteViewsFactory {
        public Context context;
        public List<BikeCollectionModel> bikes = new ArrayList<>();

        public BikeListFactory(Context context) {
            // The locale-wrapped context makes getString in getViewAt return text in the app's
            // chosen language rather than the system one.
            this.context = ContextUtils.wrapLocale(context, BusApplication.getLocale());
            loadBikes();
        }

        @Override
        public void onCreate() {
        }

        /**
         * Rebuilds bikes from scratch on each call. While "pref_is_updating_db" is true the
         * database is not read and the list ends up empty, which getCount turns into one
         * placeholder row.
         */
        public final void loadBikes() {
            bikes = new ArrayList<>();
            List<BikeCollectionModel> models;
            if (PrefUtil.getBoolean(context, "pref_is_updating_db", false)) {
                models = new ArrayList<>();
            } else {
                models = LitePal.findAll(BikeCollectionModel.class);
            }

            // Keep only the first entry per area and station.
            List<String> ids = new ArrayList<>();
            for (BikeCollectionModel model : models) {
                // The key joins area and station id, so area "tpe" with station "0001" gives
                // "tpe0001". A later row with the same key is dropped, so the first saved row
                // wins.
                if (!ids.contains(model.getArea() + model.getStationId())) {
                    ids.add(model.getArea() + model.getStationId());
                    bikes.add(model);
                }
            }
        }

        @Override
        public void onDataSetChanged() {
            // Runs when the provider calls notifyAppWidgetViewDataChanged, so each widget update
            // rereads the database.
            loadBikes();
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            // One row is reported for the placeholder even when there are no stations, so the list
            // is never blank. getViewAt uses the same test to pick the empty layout.
            if (PrefUtil.getBoolean(context, "pref_is_updating_db", false) || bikes.size() == 0) {
                return 1;
            }

            return bikes.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);
            boolean dayMode = themeStyle.isWhiteTheme();
            if (PrefUtil.getBoolean(context, "pref_is_updating_db", false) || bikes.size() == 0) {
                // Placeholder layout shown at position 0 while the database is updating or nothing
                // is saved.
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.item_widget_empty);
                remoteViews.setInt(R.id.view_container, "setBackgroundResource", themeStyle.getWidgetBackground());
                remoteViews.setTextColor(R.id.textView_empty, themeStyle.getWindowBackground());
                remoteViews.setTextColor(R.id.textView_empty_content, themeStyle.getGradientColor0());
                remoteViews.setTextViewText(R.id.textView_empty, context.getString(R.string.bike_widget_empty, "\uD83D\uDE09"));
                remoteViews.setTextViewText(R.id.textView_empty_content, context.getString(R.string.widget_bike_cta));

                Intent intent = new Intent(context, BikeWidgetProvider.class);
                // Without station extras the provider opens the bike map.
                intent.setAction("eldevik.busplus.bike.COLLECTION_VIEW_ACTION");
                remoteViews.setOnClickFillInIntent(R.id.view_container, intent);
                return remoteViews;
            }

            // Position lies within bikes because getCount returned bikes.size() for this branch.
            BikeCollectionModel model = bikes.get(position);
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.item_widget_bike);

            // The English name is used only outside a Chinese locale and only when one exists;
            // otherwise the Chinese name is shown.
            remoteViews.setTextViewText(R.id.textView_stop, !LocaleUtils.isChinese() && !TextUtils.isEmpty(model.getNameEn()) ? model.getNameEn() : model.getNameZh());
            remoteViews.setTextViewText(R.id.textView_available, Integer.toString(model.getAvailableBikes()));
            remoteViews.setTextViewText(R.id.textView_empty, Integer.toString(model.getEmptySpaces()));

            remoteViews.setInt(R.id.view_container, "setBackgroundResource", themeStyle.getWidgetBackground());

            remoteViews.setTextColor(R.id.textView_stop, themeStyle.getWindowBackground());
            remoteViews.setTextColor(R.id.textView_available, themeStyle.getDividerOverlay());
            // Icon variants follow dayMode so they match the white or dark theme.
            remoteViews.setTextViewCompoundDrawables(R.id.textView_available, dayMode ? R.drawable.ic_directions_bike_grey_16dp : R.drawable.ic_directions_bike_dark_grey_16dp, 0, 0, 0);
            remoteViews.setTextColor(R.id.textView_empty, themeStyle.getDividerOverlay());
            remoteViews.setTextViewCompoundDrawables(R.id.textView_empty, dayMode ? R.drawable.ic_local_parking_grey_16dp : R.drawable.ic_local_parking_dark_grey_16dp, 0, 0, 0);

            // The extra icon is shown only for stations marked V2; otherwise it is set to GONE so
            // it takes no space.
            if (model.isV2()) {
                remoteViews.setImageViewResource(R.id.imageView_v2, dayMode ? R.drawable.ic_ubike_widget_v2_grey_16dp : R.drawable.ic_ubike_widget_v2_dark_grey_16dp);
                remoteViews.setViewVisibility(R.id.imageView_v2, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.imageView_v2, View.GONE);
            }

            Intent intent = new Intent(context, BikeWidgetProvider.class);
            intent.setAction("eldevik.busplus.bike.COLLECTION_VIEW_ACTION");
            // These extras merge into the provider's click template. onReceive forwards them to
            // BikeActivity when "area" is present.
            intent.putExtra("area", model.getArea());
            intent.putExtra("stationId", model.getStationId());
            intent.putExtra("lat", model.getLatitude());
            intent.putExtra("lng", model.getLongitude());
            remoteViews.setOnClickFillInIntent(R.id.view_container, intent);

            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts are returned: item_widget_empty for the placeholder and item_widget_bike
            // for stations.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            if (PrefUtil.getBoolean(context, "pref_is_updating_db", false) || bikes.size() == 0) {
                // Fixed id for the single placeholder row, which has no model to hash.
                return 87;
            }
            return bikes.get(position).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
