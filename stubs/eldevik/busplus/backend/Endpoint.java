// Part of the stand-in for the app's backend and the outside servers it calls (see BackendServer):
// the base of the endpoint classes, one a domain (bus, geocoding, images, ...).
package eldevik.busplus.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class Endpoint implements HttpHandler {

    public static final Gson gson = new Gson();

    public final BackendServer server;

    public Endpoint(BackendServer server) {
        this.server = server;
    }

    /**
     * The path prefixes served, each "/<the host the app names>/<path>", e.g. "/www.example.com/api/".
     */
    public abstract String[] paths();

    /**
     * Answers one request. An exception answers 500.
     */
    public abstract void serve(Request request) throws Exception;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            serve(new Request(exchange));
        } catch (Exception e) {
            Request.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    public static class Request {
        public final HttpExchange exchange;
        /**
         * The path after the host segment, e.g. "/api/bus/stops".
         */
        public final String path;
        public final Map<String, String> query = new HashMap<>();

        public Request(HttpExchange exchange) {
            this.exchange = exchange;
            String full = exchange.getRequestURI().getRawPath();
            int slash = full.indexOf('/', 1);
            path = slash == -1 ? "/" : full.substring(slash);
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq == -1 ? pair : pair.substring(0, eq);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                            eq == -1 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        public String param(String name) {
            return query.getOrDefault(name, "");
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public double doubleParam(String name) {
            try {
                return Double.parseDouble(param(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public void json(Object body) throws IOException {
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        public void send(int code, String type, String body) throws IOException {
            send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int code, String type, byte[] body) throws IOException {
            send(exchange, code, type, body);
        }

        public void notFound() throws IOException {
            send(404, "text/plain", "not found: " + exchange.getRequestURI());
        }

        public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
