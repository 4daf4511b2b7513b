// Part of the stand-in for the outside servers the app calls (see BackendServer): the ad SDK's two
// servers (com.dalvovel.net's BuildConfig.MFTC_URL and TRACKER_URL). The ad server answers an ad
// made from the request: its type from the place uid's first word (native..., banner..., supr...;
// any other place has no fill), its images from ImageEndpoint, its creative a plain HTML page with
// the JavaScript bridge the SDK's web view talks to. The tracker records the impressions and clicks
// the ads' URLs report, and the SDK's tracker reports, in REPORTS.
package eldevik.busplus.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AdEndpoint extends Endpoint {

    public static final String MFTC = "tkmftc.dalvovel.net";
    public static final String TRACKER = "tktracker.dalvovel.net";

    /**
     * What the tracker was told: "IMPRESSION <unit instance id>", "CLICK <unit instance id>", or
     * "<type> <report JSON>" for a tracker report, in the order received.
     */
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<>());

    public AdEndpoint(BackendServer server) {
        super(server);
    }

    @Override
    public String[] paths() {
        return new String[]{"/" + MFTC + "/", "/" + TRACKER + "/"};
    }

    @Override
    public void serve(Request request) throws Exception {
        String host = request.exchange.getRequestURI().getPath().split("/")[1];
        String[] parts = request.path.split("/");
        String name = parts[parts.length - 1].replace(".html", "");
        if (host.equals(TRACKER)) {
            if (request.path.equals("/v1/record")) {
                JsonObject report = body(request);
                if (!report.has("entity") || !report.has("user")) {
                    request.send(400, "application/json", errors(400, "INVALID_REPORT", "A report needs an entity and a user."));
                    return;
                }
                REPORTS.add(report.get("type").getAsString() + " " + report);
                JsonObject record = new JsonObject();
                record.addProperty("id", UUID.randomUUID().toString());
                record.add("type", report.get("type"));
                record.add("timespan", report.get("timespan"));
                JsonObject answer = new JsonObject();
                answer.add("data", record);
                request.json(answer);
            } else if (request.path.startsWith("/imp/") || request.path.startsWith("/clc/")) {
                REPORTS.add((request.path.startsWith("/imp/") ? "IMPRESSION " : "CLICK ") + name);
                request.send(204, "text/plain", "");
            } else {
                request.notFound();
            }
        } else if (request.path.equals("/v1/ad")) {
            String clientId = request.exchange.getRequestHeaders().getFirst("x-dalvovel-clientid");
            if (clientId == null || clientId.isEmpty()) {
                request.send(401, "application/json", errors(401, "UNAUTHORIZED", "A client id is required."));
                return;
            }
            JsonObject bo = body(request);
            String placeUid = bo.get("placeUid").getAsString();
            String type = placeUid.toLowerCase(Locale.ROOT).startsWith("native") ? "NATIVE"
                    : placeUid.toLowerCase(Locale.ROOT).startsWith("banner") ? "BANNER"
                    : placeUid.toLowerCase(Locale.ROOT).startsWith("supr") ? "SUPR_AD" : null;
            if (type == null) {
                request.send(404, "application/json", errors(1001, "NO_FILL", "No Ad Fill"));
                return;
            }
            JsonObject answer = new JsonObject();
            answer.add("success", ad(type, placeUid, bo.getAsJsonObject("payload").get("category").getAsString()));
            request.json(answer);
        } else if (request.path.startsWith("/widget/")) {
            request.send(200, "text/html; charset=utf-8", widget(request.param("title"), request.param("clc"), request.param("pop")));
        } else if (request.path.startsWith("/page/")) {
            request.send(200, "text/html; charset=utf-8", "<html><body style=\"margin:0;padding:24px;background:#ffffff;color:#202020;font:18px sans-serif\"><h2>"
                    + name + "</h2><p>A page of the ad server stand-in.</p></body></html>");
        } else {
            request.notFound();
        }
    }

    public JsonObject ad(String type, String placeUid, String category) throws Exception {
        String unitInstanceId = UUID.randomUUID().toString();
        String mftc = server.url + "/" + MFTC;
        String tracker = server.url + "/" + TRACKER;
        boolean banner = type.equals("BANNER");
        int width = banner ? 320 : 1200;
        int height = banner ? 50 : 628;
        String title = (banner ? "Banner" : type.equals("NATIVE") ? "Native" : "Supr") + " ad for " + placeUid;
        JsonObject ad = new JsonObject();
        ad.addProperty("adType", type);
        ad.addProperty("title", title);
        ad.addProperty("text", "An ad the ad server stand-in made for place " + placeUid
                + (category.isEmpty() ? "" : " in " + category) + ".");
        ad.addProperty("advertiserName", "Stand-in advertiser");
        ad.addProperty("sponsor", "Stand-in advertiser");
        ad.addProperty("callToAction", "Learn more");
        ad.addProperty("category", category);
        JsonArray imgs = new JsonArray();
        imgs.add(img("img_main", 1200, 628, unitInstanceId));
        imgs.add(img("img_icon", 64, 64, unitInstanceId));
        imgs.add(img("img_icon_hd", 256, 256, unitInstanceId));
        ad.add("imgs", imgs);
        JsonObject impSetting = new JsonObject();
        impSetting.addProperty("impDetectPercent", 50.0);
        impSetting.addProperty("impRefreshMillis", 1000);
        ad.add("impSetting", impSetting);
        ad.addProperty("isOutAppBrowser", false);
        ad.addProperty("omTag", mftc + "/omid/verification.js");
        ad.addProperty("setId", "set-" + placeUid);
        JsonObject suprAdSrc = new JsonObject();
        suprAdSrc.addProperty("bg_placeholder", server.url + "/img/trek-placeholder-" + width + "x" + height + ".png?width=" + width + "&height=" + height);
        suprAdSrc.addProperty("width", width);
        suprAdSrc.addProperty("height", height);
        suprAdSrc.addProperty("isHasPopupRatio", false);
        suprAdSrc.addProperty("popupWidth", 320);
        suprAdSrc.addProperty("popupHeight", 480);
        suprAdSrc.add("urlInteractivePopups", new JsonArray());
        suprAdSrc.addProperty("widget_url", mftc + "/widget/" + unitInstanceId + ".html?title=" + encode(title)
                + "&clc=" + encode(tracker + "/clc/" + unitInstanceId) + "&pop=" + encode(mftc + "/page/popup-" + unitInstanceId + ".html"));
        ad.add("suprAdSrc", suprAdSrc);
        ad.add("third_party_clc", new JsonArray());
        ad.add("third_party_imp", new JsonArray());
        ad.addProperty("unitInstanceId", unitInstanceId);
        ad.addProperty("url_clc", tracker + "/clc/" + unitInstanceId);
        ad.addProperty("url_imp", tracker + "/imp/" + unitInstanceId);
        ad.addProperty("url_original", mftc + "/page/landing-" + unitInstanceId + ".html");
        ad.addProperty("url_pop", mftc + "/page/popup-" + unitInstanceId + ".html");
        ad.addProperty("url_session", "");
        ad.addProperty("uuid", UUID.randomUUID().toString());
        ad.addProperty("validUntil", System.currentTimeMillis() + 60 * 60 * 1000);
        ad.addProperty("imgMain", "");
        ad.addProperty("imgIcon", "");
        ad.addProperty("imgIconHd", "");
        return ad;
    }

    public JsonObject img(String label, int width, int height, String unitInstanceId) {
        JsonObject img = new JsonObject();
        img.addProperty("label", label);
        img.addProperty("width", width);
        img.addProperty("height", height);
        img.addProperty("src", server.url + "/img/trek-" + label + "-" + unitInstanceId + ".png?width=" + width + "&height=" + height);
        return img;
    }

    /**
     * The creative: a page that sends LOADED once the SDK listens on its bridge, and POPUP (with
     * the click URL) when tapped.
     */
    public static String widget(String title, String clc, String pop) {
        return "<html><body style=\"margin:0;height:100%;background:#1e5aa8;color:#ffffff;font:bold 16px sans-serif\" onclick=\"send('POPUP')\">"
                + "<div style=\"padding:12px\">" + title.replace("<", "&lt;") + "</div><script>\n"
                + "var handlers = {};\n"
                + "window.WebViewBridge = {on: function(name, handler) { handlers[name] = handler; if (name == 'send') send('LOADED'); },"
                + " emit: function(name, payload) {}};\n"
                + "function send(action) { if (handlers.send) handlers.send(JSON.stringify({date: Date.now(), message: {action: action,"
                + " url_clc: action == 'POPUP' ? " + quote(clc) + " : null, payload: {url: " + quote(pop) + "}}})); }\n"
                + "</script></body></html>";
    }

    public static JsonObject body(Request request) throws Exception {
        return JsonParser.parseReader(new InputStreamReader(request.exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static String errors(int code, String key, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("key", key);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return gson.toJson(body);
    }

    public static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    public static String quote(String value) {
        return gson.toJson(value);
    }
}
