package eldevik.busplus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import eldevik.busplus.backend.BackendServer;
import eldevik.busplus.backend.BusData;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Runs the backend stand-in for a test (once a JVM) and points the app at it. at() fixes the time
 * the stand-in computes its estimates at, serverDown() and serverAnswering() point the app
 * elsewhere, for this test only.
 */
public class BackendRule extends ExternalResource {

    @Override
    protected void before() {
        BackendServer.start();
    }

    public HttpServer other;

    @Override
    protected void after() {
        // Undoes at(), so later tests see real Taipei time unless they fix their own.
        BusData.clock = Clock.system(ZoneId.of("Asia/Taipei"));
        if (other != null) {
            other.stop(0);
        }
        BackendServer.start();
    }

    /**
     * Points the app at no server at all.
     */
    public void serverDown() {
        // Port 9 on loopback, where nothing is expected to listen, so requests fail to connect.
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:9");
    }

    /**
     * Points the app at a server that answers every request with this body.
     */
    public void serverAnswering(String body) throws IOException {
        // Port 0 lets the system choose a free port; the port actually used is read back below.
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is sent up front because the whole body is known.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:" + other.getAddress().getPort());
    }

    public BackendRule at(String localTime) {
        ZoneId taipei = ZoneId.of("Asia/Taipei");
        // The time is read as Taipei wall-clock time; "2024-05-06T08:00:00" is 00:00 UTC.
        BusData.clock = Clock.fixed(LocalDateTime.parse(localTime).atZone(taipei).toInstant(), taipei);
        return this;
    }

    /**
     * Lets the main looper run until the condition holds (at most 10 s).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, and the 10 ms sleep gives background HTTP threads room
        // to run. A timeout does not fail the test; the caller's asserts do.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle, even after a timeout, runs whatever the last change posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
