// Part of the stand-in for the app's backend (see BackendServer): the push domain. It keeps the devices'
// push tokens and the arrival reminders of each token, lists them by kind, and works out the reminder
// pushes that are due from the bus estimates (BusData). Delivering a push to a device is the messaging
// platform's part: dueMessages() gives each push the server would send now, as the platform hands it to
// the app (its data, the notification part, the sent time and the time to live; see RemoteMessage).
package eldevik.busplus.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PushEndpoint extends Endpoint {

    public static class Reminder {
        public String id, token, routeId, routeName, stopId, stopName, beginDate, endDate, repeat;
        public int area, goBack, notifyInterval;
        /**
         * The day it was made (a one-off reminder with no window lasts that day), and whether its
         * push was dismissed (then the server sends no more).
         */
        public transient LocalDate day;
        public transient boolean dismissed;
    }

    /**
     * token -> app version.
     */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    public final Map<String, Reminder> reminders = new LinkedHashMap<>();
    public final AtomicInteger ids = new AtomicInteger(1000);

    public PushEndpoint(BackendServer server) {
        super(server);
        server.push = this;
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/push/"};
    }

    @Override
    public synchronized void serve(Request request) throws Exception {
        Reminder reminder = reminders.get(request.param("id"));
        switch (request.path) {
            case "/v2/push/token":
                tokens.put(request.param("token"), request.param("version"));
                request.json(result("ok"));
                return;
            case "/v2/push/notifications/add":
                request.json(add(request));
                return;
            case "/v2/push/notifications":
                request.json(list(request.param("token"), request.param("type")));
                return;
            case "/v2/push/notifications/update":
                if (reminder == null) {
                    request.notFound();
                    return;
                }
                reminder.notifyInterval = request.intParam("interval", reminder.notifyInterval);
                reminder.beginDate = emptyToNull(request.param("beginDate"));
                reminder.endDate = emptyToNull(request.param("endDate"));
                request.json(result("ok"));
                return;
            case "/v2/push/notifications/delete":
                if (reminders.remove(request.param("id")) == null) {
                    request.notFound();
                    return;
                }
                request.json(result("ok"));
                return;
            case "/v2/push/notifications/delete-all":
                reminders.values().removeIf(r -> r.token.equals(request.param("token")));
                request.json(result("ok"));
                return;
            case "/v2/push/notifications/cancel":
                if (reminder == null) {
                    request.notFound();
                    return;
                }
                reminder.dismissed = true;
                request.json(result("ok"));
                return;
            default:
                request.notFound();
        }
    }

    /**
     * A reminder for a stop and route (and direction) the token already has one for that has not
     * ended is a duplicate.
     */
    public JsonObject add(Request request) {
        Reminder reminder = new Reminder();
        reminder.token = request.param("token");
        reminder.area = request.intParam("area", 0);
        reminder.stopId = request.param("stopId");
        reminder.routeId = request.param("routeId");
        reminder.routeName = request.param("routeName");
        reminder.stopName = request.param("stopName");
        reminder.notifyInterval = request.intParam("interval", 3);
        reminder.goBack = request.intParam("direction", 0);
        reminder.beginDate = emptyToNull(request.param("beginDate"));
        reminder.endDate = emptyToNull(request.param("endDate"));
        reminder.repeat = emptyToNull(request.param("repeat"));
        reminder.day = now().toLocalDate();
        for (Reminder other : reminders.values()) {
            if (other.token.equals(reminder.token) && other.area == reminder.area && other.goBack == reminder.goBack
                    && other.stopId.equals(reminder.stopId) && other.routeId.equals(reminder.routeId) && !ended(other)) {
                return result("duplicate");
            }
        }
        reminder.id = Integer.toString(ids.incrementAndGet());
        reminders.put(reminder.id, reminder);
        JsonObject answer = result("ok");
        answer.addProperty("id", reminder.id);
        return answer;
    }

    /**
     * "available": one-off reminders that have not ended; "ended": those dismissed, past their end,
     * or (with no window) made on an earlier day; "routine": those that repeat.
     */
    public List<Reminder> list(String token, String type) {
        List<Reminder> list = new ArrayList<>();
        for (Reminder reminder : reminders.values()) {
            if (!reminder.token.equals(token)) {
                continue;
            }
            boolean routine = reminder.repeat != null;
            if ("routine".equals(type) ? routine
                    : "ended".equals(type) ? !routine && ended(reminder)
                    : !routine && !ended(reminder)) {
                list.add(reminder);
            }
        }
        return list;
    }

    public boolean ended(Reminder reminder) {
        if (reminder.repeat != null) {
            return false;
        }
        if (reminder.dismissed) {
            return true;
        }
        OffsetDateTime end = time(reminder.endDate);
        return end != null ? end.isBefore(now().toOffsetDateTime()) : reminder.day.isBefore(now().toLocalDate());
    }

    /**
     * Each reminder push due now: a reminder in its window whose stop the next bus reaches within its
     * interval. estimateTime is in minutes; the push lives a minute.
     */
    public synchronized List<Map<String, String>> dueMessages(String token) {
        List<Map<String, String>> messages = new ArrayList<>();
        for (Reminder reminder : reminders.values()) {
            OffsetDateTime begin = time(reminder.beginDate);
            if (!reminder.token.equals(token) || ended(reminder)
                    || begin != null && begin.isAfter(now().toOffsetDateTime())) {
                continue;
            }
            for (BusData.Stop stop : BusData.stops(server.bus.route(Integer.toString(reminder.area), reminder.routeId), reminder.goBack)) {
                int estimate = stop.stopId.equals(reminder.stopId) ? BusData.estimate(stop, new double[1]) : -1;
                if (estimate >= 0 && estimate <= reminder.notifyInterval) {
                    Map<String, String> data = new LinkedHashMap<>();
                    data.put("type", "bus_notification");
                    data.put("id", reminder.id);
                    data.put("routeId", reminder.routeId);
                    data.put("routeName", reminder.routeName);
                    data.put("stopId", reminder.stopId);
                    data.put("stopName", reminder.stopName);
                    data.put("area", Integer.toString(reminder.area));
                    data.put("direction", Integer.toString(reminder.goBack));
                    data.put("estimateTime", Integer.toString(estimate));
                    data.put("fcm.notification.title", reminder.routeName + " (" + reminder.stopName + ")");
                    data.put("fcm.notification.body", Integer.toString(estimate));
                    data.put("fcm.sent_time", Long.toString(System.currentTimeMillis()));
                    data.put("fcm.ttl", "60");
                    messages.add(data);
                }
            }
        }
        return messages;
    }

    public static ZonedDateTime now() {
        return ZonedDateTime.now(BusData.clock);
    }

    public static OffsetDateTime time(String text) {
        try {
            return text == null ? null : OffsetDateTime.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    public static String emptyToNull(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    public static JsonObject result(String result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        return answer;
    }
}
