// Stand-in for the app's own backend and for the outside servers the app calls (route list,
// intercity-bus query, geocoders, stop-database download, images), which can't be had here: a small
// HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver). start() runs it and sets the
// setting ServerUrl reads, so every URL the app builds comes here, the original host as the first
// path segment. Each domain's endpoints are one Endpoint class in ENDPOINTS.
package eldevik.busplus.backend;

import com.sun.net.httpserver.HttpServer;

import eldevik.busplus.ServerUrl;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class BackendServer {

    /**
     * The endpoint classes, one a domain. A new domain adds its class here.
     */
    public static final List<Function<BackendServer, Endpoint>> ENDPOINTS = Arrays.asList(
            BusEndpoint::new,
            RailwayEndpoint::new,
            BikeEndpoint::new,
            BookingEndpoint::new,
            GeoEndpoint::new,
            AdEndpoint::new,
            ImageEndpoint::new,
            WeatherEndpoint::new,
            PlaceEndpoint::new,
            AccountEndpoint::new,
            DirectionsEndpoint::new,
            MetroEndpoint::new,
            PushEndpoint::new,
            ArrivalEndpoint::new
    );

    public static BackendServer running;

    public final HttpServer http;
    /**
     * http://127.0.0.1:<port>
     */
    public final String url;
    public final BusData bus;
    public PushEndpoint push;
    public ArrivalEndpoint arrival;

    public BackendServer(int port) throws IOException {
        bus = new BusData(new File("src/main/assets/update_routes_cache.txt"),
                new File("stubs/eldevik/busplus/backend/bus.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        for (Function<BackendServer, Endpoint> factory : ENDPOINTS) {
            Endpoint endpoint = factory.apply(this);
            for (String path : endpoint.paths()) {
                http.createContext(path, endpoint);
            }
        }
    }

    /**
     * Starts the server once (port 0: a free port) and points the app at it; returns its URL.
     */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = new BackendServer(Integer.getInteger("busplus.server.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException("the backend stand-in could not start", e);
            }
            running.http.start();
        }
        System.setProperty(ServerUrl.PROPERTY, running.url);
        // Android sets the HTTP agent the app sends; a plain JVM, such as Robolectric's host, does not.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        return running.url;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
        System.clearProperty(ServerUrl.PROPERTY);
    }
}
