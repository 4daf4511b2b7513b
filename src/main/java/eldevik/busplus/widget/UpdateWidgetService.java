/*
 * A started service that, on each start command, sends the bus widget's update action to
 * BusWidgetProvider and returns Service's default start mode; onBind returns null, so it cannot be
 * bound.
 */
package eldevik.busplus.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateWidgetService extends Service {
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent updateWidget = new Intent(this, BusWidgetProvider.class);
        updateWidget.setAction("eldevik.busplus.bus.APPWIDGET_UPDATE_ACTION");
        sendBroadcast(updateWidget);
        return super.onStartCommand(intent, flags, startId);
    }
}
