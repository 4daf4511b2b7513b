/*
 * Opens a route's timeline screen after a notification tap. onHandleIntent copies the extras into
 * public fields and then calls openTimeline. openTimeline asks RouteRepository for the route
 * asynchronously, and its callback reads those same fields, so they must be set before the query
 * starts. When the route is found, the callback starts MainActivity with TimelineActivity on top.
 * When it is not, it logs the miss and opens MainActivity with a "routeNotFound" flag. Both paths
 * stop the service.
 */
package eldevik.busplus.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.RouteCallback;
import eldevik.busplus.RouteRepository;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.AppUtils;
import eldevik.busplus.Analytics2;

public class TimelineService extends IntentService {
    /**
     * These fields are shared between onHandleIntent and the route callback, and each handled
     * intent overwrites them.
     */
    public String routeId;
    public String stopId;
    public String area;
    public String goBack;
    public Boolean isScienceBusRoute;
    public Boolean forceShowcase;

    public TimelineService() {
        super("TimelineService");
    }

    public final void openTimeline() {
        RouteRepository.queryRoute(routeId, area, false,
                isScienceBusRoute, new RouteCallback() {
                    @Override
                    public void onRouteLoaded(BusRouteModel result) {
                        // A null result means the route could not be loaded. The user is sent to
                        // MainActivity, and the identifying values are logged as one
                        // comma-separated string.
                        if (result == null) {
                            Analytics2.logEvent(TimelineService.this, "timeline", "route not found",
                                    routeId + ", " + stopId + ", " + area + ", " + goBack);
                            Intent appIntent = new Intent(TimelineService.this, MainActivity.class);
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appIntent.putExtra("routeNotFound", true);
                            TimelineService.this.startActivity(appIntent);
                            TimelineService.this.stopSelf();
                            return;
                        }

                        // goBack is parsed as an int here, so a missing or non-numeric direction
                        // throws NumberFormatException inside the callback.
                        Intent timelineActivityIntent = TimelineActivity.createIntent(TimelineService.this, result,
                                Integer.parseInt(goBack), stopId, 0.0, 0.0, 0.0, 0.0, forceShowcase);
                        timelineActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Building the stack with MainActivity first means pressing back from the
                        // timeline returns to the main screen instead of leaving the app.
                        TaskStackBuilder.create(TimelineService.this)
                                .addNextIntent(new Intent(TimelineService.this, MainActivity.class))
                                .addNextIntentWithParentStack(timelineActivityIntent)
                                .startActivities();
                        TimelineService.this.stopSelf();
                    }
                });
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            AppUtils.createNotificationChannels(this);

            Notification foregroundNotification = new Notification
                    .Builder(TimelineService.this, "Low priority")
                    .build();
            startForeground(1, foregroundNotification);
        }

        if (intent == null) {
            stopSelf();
            return;
        }
        Bundle args = intent.getExtras();
        if (args == null) {
            stopSelf();
            return;
        }

        routeId = args.getString("routeID");
        stopId = args.getString("stopID");
        area = args.getString("area");
        goBack = args.getString("goBack");
        // A missing flag reads as false. The notification intents built in
        // FirebaseNotificationService always set it to false.
        isScienceBusRoute = args.getBoolean("isScienceBusRoute");
        // FirebaseNotificationService does not set this extra, so it defaults to false for
        // notification taps.
        forceShowcase = args.getBoolean("forceShowcase", false);
        openTimeline();
    }
}
