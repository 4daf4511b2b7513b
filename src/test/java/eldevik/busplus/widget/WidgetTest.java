package eldevik.busplus.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import eldevik.busplus.BackendRule;
import eldevik.busplus.R;
import eldevik.busplus.models.BusStopWidgetModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    @Rule
    public BackendRule backend = new BackendRule().at("2024-05-06T08:00:00");

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void explore() throws Exception {
        BusStopWidgetModel m = new BusStopWidgetModel();
        m.routeID = "10912"; m.stopID = "10912004"; m.area = "1"; m.goBack = 0; m.isV2 = true;
        m.routeName = "忠孝幹線"; m.stopName = "站"; m.destination = "臺北車站";
        m.save();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadow = shadowOf(manager);
        int id = shadow.createWidget(BusWidgetProvider.class, R.layout.widget_bus_three_columns);
        BackendRule.await(() -> false);
        View view = shadow.getViewFor(id);
        GridView grid = view.findViewById(R.id.gridView);
        System.out.println("adapter " + grid.getAdapter() + " count " + (grid.getAdapter() == null ? -1 : grid.getAdapter().getCount()));
        if (grid.getAdapter() != null) for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("cell " + i + " " + ((TextView) cell.findViewById(R.id.textView_route_name)).getText() + " / " + ((TextView) cell.findViewById(R.id.textView_status)).getText());
        }
        System.out.println("time " + ((TextView) view.findViewById(R.id.textView_updateTime)).getText());
    }
}
