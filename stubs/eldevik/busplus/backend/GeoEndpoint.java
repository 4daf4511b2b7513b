// Part of the stand-in for the outside servers the app calls (see BackendServer): the four reverse
// geocoders Geocoder asks (land office, Google, Baidu, Nominatim), each answering in its own form
// with the area BusData finds for the point (that of the nearest stop it holds, within 20 km).
package eldevik.busplus.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoEndpoint extends Endpoint {

    public GeoEndpoint(BackendServer server) {
        super(server);
    }

    @Override
    public String[] paths() {
        return new String[]{"/landmaps.nlsc.gov.tw/", "/maps.google.com/", "/api.map.baidu.com/", "/nominatim.openstreetmap.org/"};
    }

    @Override
    public void serve(Request request) throws Exception {
        String host = request.exchange.getRequestURI().getPath().split("/")[1];
        double lat, lng;
        if (host.startsWith("landmaps")) {
            lat = number(request.param("xml"), "Latitude");
            lng = number(request.param("xml"), "Longitude");
        } else if (host.startsWith("nominatim")) {
            lat = request.doubleParam("lat");
            lng = request.doubleParam("lon");
        } else {
            String[] point = request.param(host.startsWith("maps") ? "latlng" : "location").split(",");
            lat = Double.parseDouble(point[0]);
            lng = Double.parseDouble(point[1]);
        }
        JsonObject area = server.bus.area(lat, lng);
        String name = area == null ? null : area.get("nameZh").getAsString();
        JsonObject body = new JsonObject();
        if (host.startsWith("landmaps")) {
            request.send(200, "text/xml; charset=utf-8", "<SQUIDRes><ServiceRes><Body><QueryResponse>"
                    + (area == null ? "" : "<CITY>" + area.get("letter").getAsString() + "</CITY>")
                    + "</QueryResponse></Body></ServiceRes></SQUIDRes>");
            return;
        } else if (host.startsWith("maps")) {
            JsonArray results = new JsonArray();
            if (area != null) {
                JsonArray components = new JsonArray();
                components.add(component(name, "administrative_area_level_1"));
                components.add(component("台灣", "country"));
                // Each result carries only address_components, holding just the first-level area
                // and the country; Google's reverse geocoding also gives formatted_address,
                // geometry, place_id and types.
                JsonObject result = new JsonObject();
                result.add("address_components", components);
                results.add(result);
            }
            body.add("results", results);
            body.addProperty("status", area == null ? "ZERO_RESULTS" : "OK");
        } else if (host.startsWith("api.map.baidu")) {
            JsonObject result = new JsonObject();
            result.addProperty("cityCode", area == null ? 0 : area.get("cityCode").getAsInt());
            body.addProperty("status", "OK");
            body.add("result", result);
        } else {
            if (area == null) {
                body.addProperty("error", "Unable to geocode");
            } else {
                // Only county or city, state and country are given; Nominatim's reverse answer
                // also has display_name, lat, lon and fuller address parts such as road, postcode
                // and country_code.
                JsonObject address = new JsonObject();
                address.addProperty(name.endsWith("縣") ? "county" : "city", name);
                address.addProperty("state", name);
                address.addProperty("country", "臺灣");
                body.add("address", address);
            }
        }
        request.json(body);
    }

    public static double number(String xml, String tag) {
        Matcher matcher = Pattern.compile("<" + tag + ">([-0-9.]+)</" + tag + ">").matcher(xml);
        return matcher.find() ? Double.parseDouble(matcher.group(1)) : 0;
    }

    public static JsonObject component(String name, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        component.add("types", types);
        return component;
    }
}
