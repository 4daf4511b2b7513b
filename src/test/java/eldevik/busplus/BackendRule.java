package eldevik.busplus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import eldevik.busplus.backend.BackendServer;
import eldevik.busplus.backend.BusData;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Runs the backend stand-in for a test (once a JVM) and points the app at it. at() fixes the time
 * the stand-in computes its estimates at, for this test only.
 */
public class BackendRule extends ExternalResource {

    @Override
    protected void before() {
        BackendServer.start();
    }

    @Override
    protected void after() {
        BusData.clock = Clock.system(ZoneId.of("Asia/Taipei"));
        BackendServer.start();
    }

    public BackendRule at(String localTime) {
        ZoneId taipei = ZoneId.of("Asia/Taipei");
        BusData.clock = Clock.fixed(LocalDateTime.parse(localTime).atZone(taipei).toInstant(), taipei);
        return this;
    }

    /**
     * Lets the main looper run until the condition holds (at most 10 s).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
