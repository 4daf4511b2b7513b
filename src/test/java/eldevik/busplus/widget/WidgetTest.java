package eldevik.busplus.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.BackendRule;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.RouteShapeLoader;
import eldevik.busplus.TrainApi;
import eldevik.busplus.activity.BikeActivity;
import eldevik.busplus.activity.TrainActivity;
import eldevik.busplus.activity.WidgetSettingActivity;
import eldevik.busplus.models.BikeCollectionModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopWidgetModel;
import eldevik.busplus.models.TrainRouteModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's AppWidgetManager shadow is the launcher: it places the widgets; the test binds each
 * widget's RemoteViewsService to its list, as a launcher does, and taps the cells.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    @Rule
    public BackendRule backend = new BackendRule().at("2024-05-06T08:00:00");

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * The estimate requests run on both HTTP clients; once none is running the widgets have
     * redrawn and can't reach into the next test.
     */
    @After
    public void settle() throws InterruptedException {
        // the widgets' estimate requests end, and redraw, before the next test
        BackendRule.await(() -> RouteShapeLoader.getClient().dispatcher().runningCallsCount()
                + TrainApi.getClient().dispatcher().runningCallsCount() == 0);
    }

    /**
     * The launcher's side of a collection widget: the service's factory fills the widget's list,
     * which is laid out so that its cells can be tapped.
     */
    AbsListView bind(int widgetId, int listId, Class<? extends RemoteViewsService> service) throws IOException {
        View host = launcher.getViewFor(widgetId);
        AbsListView list = host.findViewById(listId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // A launcher calls onDataSetChanged before asking for the count or cells.
        factory.onDataSetChanged();
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return factory.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // the launcher marks the cells as a collection's, which lets their fill-in intents in
                RemoteViews cell = factory.getViewAt(position);
                ReflectionHelpers.callInstanceMethod(cell, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
                return cell.apply(app, parent);
            }
        });
        // The full 1080x1920 layout makes every cell a child, and with nothing scrolled child
        // index equals adapter position.
        host.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        host.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/widget-" + service.getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return list;
    }

    /**
     * Places a widget of so many cells, whose size the launcher hands on as the widget's options.
     */
    int place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout, int columns, int rows) {
        // Each cell counts as 70 dp, so 4 x 3 cells give a 280 x 210 dp minimum size.
        int id = launcher.createWidget(provider, layout);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 70 * columns);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 70 * rows);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        // The options broadcast lets the provider work out its cell count; idle runs the receiver
        // before returning.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    static String text(AbsListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    static void tap(AbsListView list, int position) {
        // The click carries the adapter's id, as a launcher's does.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saved in the "all" collection, area 1, as a v2 stop.
     */
    static BusStopCollectionModel collected(String routeId, String stopId, String routeName, String stopName) {
        BusStopCollectionModel stop = new BusStopCollectionModel();
        stop.collectionId = "all";
        stop.routeID = routeId;
        stop.stopID = stopId;
        stop.area = "1";
        stop.isV2 = true;
        stop.routeName = routeName;
        stop.stopName = stopName;
        stop.destination = "臺北車站";
        stop.save();
        return stop;
    }

    /**
     * The bus widget placed, a collected stop picked in the widget settings; the update fills
     * the cell with the stand-in's estimate, and the cell opens the stop's timeline.
     */
    @Test
    public void busWidgetShowsPickedStopsAndOpensTheTimeline() throws Exception {
        collected("10912", "10912004", "忠孝幹線", "站");
        int id = place(BusWidgetProvider.class, R.layout.widget_bus_three_columns, 4, 3);
        assertEquals(1, pick(1));
        // Waits until the update has stored the stop's estimate time.
        BackendRule.await(() -> LitePal.findAll(BusStopWidgetModel.class).get(0).time != null);

        AbsListView grid = bind(id, R.id.gridView, BusGridWidgetService.class);
        // Three cells: the picked stop, a placeholder for picking more, and the subscribe cell.
        assertEquals(3, grid.getChildCount());
        assertEquals("忠孝幹線", text(grid, 0, R.id.textView_route_name));
        assertEquals("5 min", text(grid, 0, R.id.textView_status));
        assertEquals("To 臺北車站", text(grid, 0, R.id.textView_route_destination));
        assertEquals("Tap to pick stops", text(grid, 1, R.id.textView_route_destination));
        assertEquals("Subscribe", text(grid, 2, R.id.textView_status));

        // the launcher's tap reaches the provider, which hands the stop to the timeline's service
        tap(grid, 0);
        // The tap starts a service, not an activity; route, stop and direction travel as strings.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("10912004", service.getStringExtra("stopID"));
        assertEquals("10912", service.getStringExtra("routeID"));
        assertEquals("0", service.getStringExtra("goBack"));
    }

    /**
     * Opens the widget settings and taps the first stop not picked yet so many times; gives the
     * number of stops picked.
     */
    int pick(int times) {
        // Rows before the picked count are already picked, so the row at that count is the next
        // one; scrolling first makes its view holder exist.
        WidgetSettingActivity settings = Robolectric.buildActivity(WidgetSettingActivity.class).setup().get();
        RecyclerView rows = settings.findViewById(R.id.stopList);
        for (int i = 0; i < times; i++) {
            int next = (int) LitePal.count(BusStopWidgetModel.class);
            rows.scrollToPosition(next);
            shadowOf(Looper.getMainLooper()).idle();
            rows.findViewHolderForAdapterPosition(next).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Taps past the limit add nothing and show a toast.
        return (int) LitePal.count(BusStopWidgetModel.class);
    }

    /**
     * The cell-count rule: a bus widget shows as many stops as its size in cells (70 dp each)
     * holds, one more without ads; the widget settings take 8 stops with ads and 9 without.
     */
    @Test
    public void stopLimitFollowsTheCellsAndTheAds() {
        // Ten collected stops, more than either limit.
        for (int i = 0; i < 10; i++) {
            collected("10912", "1091200" + i, "忠孝幹線", "站" + i);
        }
        int small = place(BusWidgetProvider.class, R.layout.widget_bus_two_columns, 3, 2);
        int large = place(BusWidgetProvider.class, R.layout.widget_bus_three_columns, 4, 4);
        // Nine taps give eight stops; the ninth is refused.
        assertEquals(8, pick(9));
        assertEquals("The widget shows at most 8 stops", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PrefUtil.getInt(app, "pref_widget_cells_" + small, 0));
        assertEquals(8, PrefUtil.getInt(app, "pref_widget_cells_" + large, 0));

        // Both widgets' stored cell counts grow by one without being placed again.
        PrefUtil.putString(app, "pref_subscribe", "[\"vip_month\"]");
        assertEquals(9, pick(2));
        assertEquals("The widget shows at most 9 stops", ShadowToast.getTextOfLatestToast());
        assertEquals(2, PrefUtil.getInt(app, "pref_widget_cells_" + small, 0));
        assertEquals(9, PrefUtil.getInt(app, "pref_widget_cells_" + large, 0));
    }

    /**
     * The bike widget placed with a saved station; the update shows the stand-in's counts,
     * and a row opens the bike map at the station.
     */
    @Test
    public void bikeWidgetShowsCountsAndOpensTheMap() throws Exception {
        BikeCollectionModel station = new BikeCollectionModel();
        station.setCollectionId("all");
        station.setArea(1);
        station.setStationId("500101001");
        station.setNameZh("捷運臺北車站(M8出口)");
        station.setNameEn("MRT Taipei Main Station (Exit M8)");
        station.save();
        int id = place(BikeWidgetProvider.class, R.layout.widget_bike, 4, 2);
        // Waits until the update has stored the station's counts.
        BackendRule.await(() -> LitePal.findAll(BikeCollectionModel.class).get(0).getLastUpdate() != null);

        AbsListView list = bind(id, R.id.listView, BikeListWidgetService.class);
        assertEquals("MRT Taipei Main Station (Exit M8)", text(list, 0, R.id.textView_stop));
        assertEquals("26", text(list, 0, R.id.textView_available));
        assertEquals("14", text(list, 0, R.id.textView_empty));
        tap(list, 0);
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(BikeActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("500101001", map.getStringExtra("stationId"));
        assertEquals(1, map.getIntExtra("area", 0));
    }

    /**
     * The train widget lists the saved station pairs; a row opens the pair's train list.
     */
    @Test
    public void trainWidgetListsRoutesAndOpensTheTrainList() throws Exception {
        TrainRouteModel route = new TrainRouteModel();
        route.setDept("臺北");
        route.setDeptEn("Taipei");
        route.setDeptCode("1008");
        route.setDest("板橋");
        route.setDestEn("Banqiao");
        route.setDestCode("1011");
        route.save();
        int id = place(TrainWidgetProvider.class, R.layout.widget_train, 4, 2);

        AbsListView list = bind(id, R.id.listView, TrainListWidgetService.class);
        assertEquals("Taipei", text(list, 0, R.id.textView_dept));
        assertEquals("Banqiao", text(list, 0, R.id.textView_dest));
        tap(list, 0);
        Intent trains = shadowOf(app).getNextStartedActivity();
        assertEquals(TrainActivity.class.getName(), trains.getComponent().getClassName());
        // 0 is the departure search, as in the train list tests.
        assertEquals(0, trains.getIntExtra("timingType", -1));
        assertEquals("1008", trains.getStringExtra("deptCode"));
        assertEquals("1011", trains.getStringExtra("destCode"));
    }
}
