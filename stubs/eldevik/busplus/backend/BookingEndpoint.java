// Part of the stand-in for the app's backend (see BackendServer): the railway's ticket booking,
// which can't be had here. It holds the seats of each train on each date (cars of seats, taken for
// the whole run) and the orders made, and answers the booking steps the app takes through its
// backend (apis.bus-plus.tw/v2/railway/book/): a session (cookie, CSRF and complete tokens), the
// confirm step, a reCAPTCHA page standing in for the outside check (its token is what submit
// accepts), submit; for round trips a verification token, a captcha picture and the booking of
// both legs; an order's state and its cancel. The railway's booking query page
// (www.railway.gov.tw/tra-tip-web/tip/tip001/tip123/query) shows orders and pays or refunds them.
// A booking takes seats, a cancel, refund or expiry gives them back, an ID number that fails its
// check digit is refused, a session expires after SESSION_MINUTES.
package eldevik.busplus.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class BookingEndpoint extends RailwayEndpoint {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    public static final int SESSION_MINUTES = 10;
    /**
     * The tickets one ID number may hold on one train on one date.
     */
    public static final int MAX_TICKETS = 6;
    public static final int VERIFICATION_ERROR = 1301, SESSION_EXPIRED = 1302, ID_REFUSED = 1303, OVERFLOW = 1304,
            NO_TICKET = 1315, STATION_ERROR = 1316;

    /**
     * The running service, for a test to read the captcha as a person would and to size the trains.
     */
    public static BookingEndpoint instance;

    /**
     * Each train has cars of seatsPerCar seats on each date.
     */
    public int cars = 4;
    public int seatsPerCar = 10;
    public final Map<String, boolean[]> seats = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Verification> verifications = new HashMap<>();
    public final Map<String, String> stationIds = new HashMap<>();
    public final SecureRandom random = new SecureRandom();

    /**
     * One train booked between two stations on a date.
     */
    public static class Leg {
        public String pid;
        public String dept;
        public String dest;
        public LocalDate date;
        public Run run;
        public int count;
    }

    public static class Session {
        public String csrfToken;
        public String completeToken;
        public String recaptchaToken;
        public LocalDateTime opened;
        public Leg leg;
    }

    public static class Verification {
        public Leg[] legs;
        public String code;
        public LocalDateTime issued;
    }

    public static class Order {
        public String code;
        public Leg leg;
        public final List<Integer> seats = new ArrayList<>();
        public String status = "unpaid";
        public LocalDateTime payBy;
    }

    /**
     * A step the railway refuses, with its error code.
     */
    public static class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public BookingEndpoint(BackendServer server) {
        super(server);
        stations.forEach((id, station) -> stationIds.put(station.get("stationIdV4").getAsString(), id));
        instance = this;
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/railway/book/", "/www.railway.gov.tw/tra-tip-web/tip/tip001/tip123/"};
    }

    public LocalDateTime now() {
        return LocalDateTime.now(BusData.clock);
    }

    public String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    @Override
    public synchronized void serve(Request request) throws Exception {
        readForm(request);
        String query = request.path.replace("/tra-tip-web/tip/tip001/tip123/", "/page/");
        switch (query) {
            case "/v2/railway/book/session":
                session(request);
                break;
            case "/v2/railway/book/confirm":
                confirm(request);
                break;
            case "/v2/railway/book/recaptcha":
                request.send(200, "text/html; charset=utf-8", recaptchaPage(request.param("completeToken")));
                break;
            case "/v2/railway/book/recaptcha/verify":
                recaptchaVerify(request);
                break;
            case "/v2/railway/book/submit":
                submit(request);
                break;
            case "/v2/railway/book/verify-token":
                verifyToken(request);
                break;
            case "/v2/railway/book/captcha":
                captcha(request);
                break;
            case "/v2/railway/book/round-trip":
                roundTrip(request);
                break;
            case "/v2/railway/book/order":
                Order order = order(request);
                request.send(order == null ? 404 : 200, "application/json; charset=utf-8", order == null ? "{}" : state(order).toString());
                break;
            case "/v2/railway/book/cancel":
                cancel(request);
                break;
            case "/page/query":
                request.send(200, "text/html; charset=utf-8", queryPage(request));
                break;
            case "/page/pay":
            case "/page/refund":
                pay(request, query.endsWith("pay"));
                break;
            default:
                request.notFound();
        }
    }

    /**
     * Adds the fields of a form body to the request's parameters.
     */
    public static void readForm(Request request) throws Exception {
        String body = new String(request.exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            request.query.put(URLDecoder.decode(eq == -1 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq == -1 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    public static JsonObject code(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    /**
     * The session the request's cookie names, while it is open.
     */
    public Session session(Request request, boolean checkTokens) {
        String cookie = request.exchange.getRequestHeaders().getFirst("Cookie");
        Session session = null;
        for (String part : cookie == null ? new String[0] : cookie.split(";\\s*")) {
            if (part.startsWith("JSESSIONID=")) {
                session = sessions.get(part.substring(11));
            }
        }
        if (session == null || session.opened.plusMinutes(SESSION_MINUTES).isBefore(now())) {
            return null;
        }
        if (checkTokens && !(session.csrfToken.equals(request.param("csrfToken"))
                && session.completeToken.equals(request.param("completeToken")))) {
            return null;
        }
        return session;
    }

    public void session(Request request) throws Exception {
        Session session = new Session();
        String id = token() + token();
        session.csrfToken = token();
        session.completeToken = token();
        session.opened = now();
        sessions.put(id, session);
        request.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        JsonObject answer = new JsonObject();
        answer.addProperty("csrfToken", session.csrfToken);
        answer.addProperty("completeToken", session.completeToken);
        request.json(answer);
    }

    public void confirm(Request request) throws Exception {
        Session session = session(request, true);
        if (session == null) {
            request.json(code(SESSION_EXPIRED, "session expired"));
            return;
        }
        try {
            Leg leg = leg(request.param("pid"), request.param("startStation"), request.param("endStation"),
                    request.param("date"), request.param("trainId"), request.intParam("count", 0));
            if (free(leg) < leg.count) {
                throw new Refusal(NO_TICKET, "sold out");
            }
            session.leg = leg;
            session.completeToken = token();
            JsonObject answer = new JsonObject();
            answer.addProperty("completeToken", session.completeToken);
            request.json(answer);
        } catch (Refusal refusal) {
            request.json(code(refusal.code, refusal.getMessage()));
        }
    }

    public void recaptchaVerify(Request request) throws Exception {
        Session session = session(request, false);
        if (session == null || !session.completeToken.equals(request.param("completeToken"))) {
            request.send(403, "application/json", "{}");
            return;
        }
        session.recaptchaToken = token() + token();
        JsonObject answer = new JsonObject();
        answer.addProperty("token", session.recaptchaToken);
        request.json(answer);
    }

    public void submit(Request request) throws Exception {
        Session session = session(request, true);
        if (session == null || session.leg == null) {
            request.json(code(SESSION_EXPIRED, "session expired"));
            return;
        }
        if (session.recaptchaToken == null || !session.recaptchaToken.equals(request.param("recaptchaToken"))) {
            request.json(code(VERIFICATION_ERROR, "reCAPTCHA not passed"));
            return;
        }
        sessions.values().remove(session);
        request.json(book(session.leg));
    }

    public void verifyToken(Request request) throws Exception {
        try {
            Verification verification = new Verification();
            verification.legs = new Leg[]{
                    leg(request.param("pid"), request.param("startStation"), request.param("endStation"),
                            request.param("date"), request.param("trainId"), request.intParam("count", 0)),
                    leg(request.param("pid"), request.param("endStation"), request.param("startStation"),
                            request.param("returnDate"), request.param("returnTrainId"), request.intParam("returnCount", 0))};
            verification.issued = now();
            String token = token() + token();
            verifications.put(token, verification);
            JsonObject answer = new JsonObject();
            answer.addProperty("verifyToken", token);
            request.json(answer);
        } catch (Refusal refusal) {
            request.json(code(refusal.code, refusal.getMessage()));
        }
    }

    public Verification verification(Request request) {
        Verification verification = verifications.get(request.param("verifyToken"));
        if (verification == null || verification.issued.plusMinutes(SESSION_MINUTES).isBefore(now())) {
            return null;
        }
        return verification;
    }

    /**
     * A new code for the verification and its picture: four digits drawn as seven-segment figures.
     */
    public void captcha(Request request) throws Exception {
        Verification verification = verification(request);
        if (verification == null) {
            request.notFound();
            return;
        }
        verification.code = String.format(Locale.US, "%04d", random.nextInt(10000));
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] bars = {{4, 0, 16, 4}, {20, 4, 4, 16}, {20, 24, 4, 16}, {4, 40, 16, 4}, {0, 24, 4, 16}, {0, 4, 4, 16}, {4, 20, 16, 4}};
        BufferedImage image = new BufferedImage(136, 56, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 136, 56);
        graphics.setColor(new Color(0x20, 0x30, 0x60));
        for (int i = 0; i < 4; i++) {
            int bits = segments[verification.code.charAt(i) - '0'];
            for (int bar = 0; bar < 7; bar++) {
                if ((bits >> bar & 1) == 1) {
                    graphics.fillRect(12 + i * 32 + bars[bar][0], 6 + bars[bar][1], bars[bar][2], bars[bar][3]);
                }
            }
        }
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        request.send(200, "image/png", out.toByteArray());
    }

    public void roundTrip(Request request) throws Exception {
        Verification verification = verification(request);
        if (verification == null) {
            request.send(404, "application/json", "{}");
            return;
        }
        if (verification.code == null || !verification.code.equals(request.param("verifyCode"))) {
            // A code is tried once: the next try needs a new picture.
            verification.code = null;
            request.json(code(VERIFICATION_ERROR, "wrong verification code"));
            return;
        }
        verifications.values().remove(verification);
        JsonArray results = new JsonArray();
        for (Leg leg : verification.legs) {
            results.add(book(leg));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("results", results);
        request.json(answer);
    }

    public Order order(Request request) {
        Order order = orders.get(request.param("orderCode"));
        return order == null || !order.leg.pid.equals(request.param("pid")) ? null : expire(order);
    }

    /**
     * An unpaid order past its time to pay expires and gives its seats back.
     */
    public Order expire(Order order) {
        if (order.status.equals("unpaid") && order.payBy.isBefore(now())) {
            order.status = "expired";
            release(order);
        }
        return order;
    }

    public JsonObject state(Order order) {
        JsonObject answer = new JsonObject();
        answer.addProperty("orderCode", order.code);
        answer.addProperty("status", order.status);
        return answer;
    }

    public void cancel(Request request) throws Exception {
        Order order = order(request);
        if (order == null || !order.status.equals("unpaid")) {
            request.send(order == null ? 404 : 409, "application/json; charset=utf-8", order == null ? "{}" : state(order).toString());
            return;
        }
        order.status = "canceled";
        release(order);
        request.json(state(order));
    }

    /**
     * The railway's page: pays an unpaid order or refunds a paid one, then shows it again.
     */
    public void pay(Request request, boolean pay) throws Exception {
        Order order = order(request);
        if (order != null && order.status.equals(pay ? "unpaid" : "paid")) {
            order.status = pay ? "paid" : "refunded";
            if (!pay) {
                release(order);
            }
        }
        request.exchange.getResponseHeaders().add("Location", "query?pid=" + request.param("pid") + "&orderCode=" + request.param("orderCode"));
        request.send(303, "text/plain", "");
    }

    /**
     * The order or orders asked for (by order code, or by date and stations), or the query form.
     */
    public String queryPage(Request request) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>Booking query</title></head><body style=\"font-family:sans-serif;padding:16px\">"
                + "<h3>Booking query</h3>");
        List<Order> found = new ArrayList<>();
        for (Order order : orders.values()) {
            boolean match = request.param("orderCode").isEmpty()
                    ? order.leg.date.format(DATE).equals(request.param("date").split("-")[0])
                    && order.leg.dept.equals(station(request.param("startStation")))
                    && order.leg.dest.equals(station(request.param("endStation")))
                    : order.code.equals(request.param("orderCode"));
            if (match && order.leg.pid.equals(request.param("pid"))) {
                found.add(expire(order));
            }
        }
        if (request.param("pid").isEmpty()) {
            page.append("<form action=\"query\">ID number <input name=\"pid\"><br>Order code <input name=\"orderCode\"><br>"
                    + "<button>Query</button></form>");
        } else if (found.isEmpty()) {
            page.append("<p>No booking found.</p>");
        }
        for (Order order : found) {
            Leg leg = order.leg;
            page.append(String.format(Locale.US, "<p>Order %s: train %s, %s %s to %s, %d ticket(s), seats %s. State: <b>%s</b>",
                    order.code, leg.run.trainId, leg.date.format(DATE), stations.get(leg.dept).get("stationName").getAsString(),
                    stations.get(leg.dest).get("stationName").getAsString(), leg.count, seatNames(order), order.status));
            if (order.status.equals("unpaid") || order.status.equals("paid")) {
                boolean unpaid = order.status.equals("unpaid");
                page.append(String.format(Locale.US, "<form method=\"post\" action=\"%s\"><input type=\"hidden\" name=\"pid\" value=\"%s\">"
                                + "<input type=\"hidden\" name=\"orderCode\" value=\"%s\"><button>%s</button></form>",
                        unpaid ? "pay" : "refund", leg.pid, order.code, unpaid ? "Pay by " + order.payBy.format(TIME) : "Refund"));
            }
            page.append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    /**
     * Unlike Google's reCAPTCHA, whose widget loads Google's script, may set a challenge and gets
     * its token from Google, this page only needs the box ticked. Ticking it fetches
     * recaptcha/verify on this server, which hands out the token that submit compares, and passes
     * it to the page's recaptcha.onToken. That token lasts as long as the session
     * (SESSION_MINUTES) rather than Google's two minutes.
     */
    public String recaptchaPage(String completeToken) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"font-family:sans-serif;padding:24px\"><label style=\"display:flex;align-items:center;"
                + "border:1px solid #c0c0c0;border-radius:4px;padding:16px\"><input type=\"checkbox\" id=\"check\" "
                + "style=\"width:28px;height:28px\"><span style=\"margin-left:12px\">I'm not a robot</span></label><script>"
                + "document.getElementById('check').onchange = function () {"
                + " fetch('recaptcha/verify?completeToken=" + completeToken.replaceAll("[^0-9a-f]", "") + "')"
                + " .then(function (r) { return r.json(); }).then(function (j) { recaptcha.onToken(j.token); }); };"
                + "</script></body></html>";
    }

    /**
     * The station code of a booking form's station ("<v4 id>-<name>").
     */
    public String station(String bookingCode) {
        return stationIds.get(bookingCode.split("-")[0]);
    }

    /**
     * The leg asked for, refused when the ID number fails its check, the train does not stop at
     * the two stations in that order on the date, or its booking is not open.
     */
    public Leg leg(String pid, String start, String end, String date, String trainId, int count) throws Refusal {
        if (!validId(pid)) {
            throw new Refusal(ID_REFUSED, "ID number " + pid + " is not valid");
        }
        Leg leg = new Leg();
        leg.pid = pid;
        leg.dept = station(start);
        leg.dest = station(end);
        leg.count = count;
        try {
            leg.date = LocalDate.parse(date.split("-")[0], DATE);
        } catch (Exception e) {
            throw new Refusal(NO_TICKET, "no such date");
        }
        for (Run run : runs) {
            if (run.trainId.equals(trainId) && runsOn(run, leg.date)) {
                leg.run = run;
            }
        }
        if (leg.run == null || count < 1 || count > MAX_TICKETS) {
            throw new Refusal(NO_TICKET, "train not running");
        }
        int from = leg.run.stops.indexOf(leg.dept);
        int to = leg.run.stops.indexOf(leg.dest);
        if (from == -1 || to <= from) {
            throw new Refusal(STATION_ERROR, "the train does not run between these stations");
        }
        long daysAhead = now().toLocalDate().until(leg.date, ChronoUnit.DAYS);
        if (!RESERVED.contains(leg.run.service.get("type").getAsInt()) || daysAhead >= BOOKING_DAYS || departure(leg).isBefore(now())) {
            throw new Refusal(NO_TICKET, "booking not open");
        }
        return leg;
    }

    public static LocalDateTime departure(Leg leg) {
        return leg.date.atStartOfDay().plusMinutes(leg.run.departure.get(leg.run.stops.indexOf(leg.dept)));
    }

    public boolean[] seatsOf(Leg leg) {
        return seats.computeIfAbsent(leg.run.trainId + " " + leg.date, key -> new boolean[cars * seatsPerCar]);
    }

    public int free(Leg leg) {
        int free = 0;
        for (boolean taken : seatsOf(leg)) {
            free += taken ? 0 : 1;
        }
        return free;
    }

    public void release(Order order) {
        boolean[] taken = seatsOf(order.leg);
        for (int seat : order.seats) {
            taken[seat] = false;
        }
    }

    public String seatNames(Order order) {
        List<String> names = new ArrayList<>();
        for (int seat : order.seats) {
            names.add((seat / seatsPerCar + 1) + "-" + (seat % seatsPerCar + 1));
        }
        return String.join(", ", names);
    }

    /**
     * Books the leg: takes its seats and makes an unpaid order, to be paid by the end of the day
     * after tomorrow and at latest half an hour before the train leaves.
     */
    public JsonObject book(Leg leg) {
        int held = 0;
        for (Order order : orders.values()) {
            if (order.leg.pid.equals(leg.pid) && order.leg.run == leg.run && order.leg.date.equals(leg.date)
                    && (order.status.equals("unpaid") || order.status.equals("paid"))) {
                held += order.leg.count;
            }
        }
        if (!validId(leg.pid)) {
            return code(ID_REFUSED, "ID number " + leg.pid + " is not valid");
        } else if (held + leg.count > MAX_TICKETS) {
            return code(OVERFLOW, "at most " + MAX_TICKETS + " tickets a train");
        } else if (free(leg) < leg.count) {
            return code(NO_TICKET, "sold out");
        }
        Order order = new Order();
        do {
            order.code = String.format(Locale.US, "%07d", random.nextInt(10000000));
        } while (orders.containsKey(order.code));
        order.leg = leg;
        boolean[] taken = seatsOf(leg);
        for (int seat = 0; seat < taken.length && order.seats.size() < leg.count; seat++) {
            if (!taken[seat]) {
                taken[seat] = true;
                order.seats.add(seat);
            }
        }
        LocalDateTime endOfDayAfterTomorrow = now().toLocalDate().plusDays(2).atTime(23, 59);
        LocalDateTime halfHourBefore = departure(leg).minusMinutes(30);
        order.payBy = halfHourBefore.isBefore(endOfDayAfterTomorrow) ? halfHourBefore : endOfDayAfterTomorrow;
        orders.put(order.code, order);
        JsonObject result = new JsonObject();
        result.addProperty("orderCode", order.code);
        JsonArray carNumbers = new JsonArray();
        JsonArray seatNumbers = new JsonArray();
        for (int seat : order.seats) {
            carNumbers.add(String.valueOf(seat / seatsPerCar + 1));
            seatNumbers.add(String.valueOf(seat % seatsPerCar + 1));
        }
        result.add("carNumbers", carNumbers);
        result.add("seatNumbers", seatNumbers);
        result.addProperty("ticketDate", departure(leg).format(TIME));
        result.addProperty("onSiteCheckInTime", order.payBy.format(TIME));
        result.addProperty("convenienceStoreCheckInTime", order.payBy.format(TIME));
        result.addProperty("onlineCheckInTime", order.payBy.format(TIME));
        JsonObject answer = code(0, "ok");
        answer.add("result", result);
        return answer;
    }

    /**
     * A national ID or resident certificate number: a letter, 1, 2, 8 or 9, seven digits and a
     * check digit that makes the weighted sum a multiple of ten.
     */
    public static boolean validId(String id) {
        if (id == null || !id.matches("[A-Z][1289]\\d{8}")) {
            return false;
        }
        int letter = "ABCDEFGHJKLMNPQRSTUVXYWZIO".indexOf(id.charAt(0)) + 10;
        int sum = letter / 10 + letter % 10 * 9 + (id.charAt(9) - '0');
        for (int i = 1; i < 9; i++) {
            sum += (id.charAt(i) - '0') * (9 - i);
        }
        return sum % 10 == 0;
    }
}
