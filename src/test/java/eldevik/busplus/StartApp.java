package eldevik.busplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import eldevik.busplus.backend.BackendServer;
import eldevik.busplus.backend.BusEndpoint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README: mvn -B -q test -Dtest=StartApp): starts the backend stand-in, then
 * launches the manifest's launcher activity, with the manifest's Application, on a device that
 * installed the app from the store, follows the app from screen to screen and saves a PNG of each
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        // The remote config the app's servers publish: the route database version and where the stop
        // database is downloaded from.
        FirebaseRemoteConfig.setFetchedValuesForTest(Map.of("android_db_with_stop_location_v2", BusEndpoint.STOP_DB_URL,
                "android_db_with_stop_version_v2", "1", "android_db_version_v10", "68"));
        Application app = RuntimeEnvironment.getApplication();
        // Marks the store as installer so the splash goes on instead of showing the blocking
        // dialog that StartTest expects for other copies.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        new File("target/screens").mkdirs();
        // Stops after 5 screens, or as soon as a screen starts nothing within its quiet period.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The launching intent is passed so its extras reach the new screen.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so the wait below runs until this screen starts another one.
            intent = null;
            // the screen is done when it starts the next one, or when nothing has happened for 3 s
            for (long quietSince = System.currentTimeMillis(); intent == null
                    && System.currentTimeMillis() - quietSince < 3000; Thread.sleep(50)) {
                // A busy main looper or running AsyncTask work restarts the 3 s quiet period.
                if (!shadowOf(Looper.getMainLooper()).isIdle()
                        || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
                    quietSince = System.currentTimeMillis();
                }
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
            }
            save(activity, "target/screens/" + screen + "-" + type.getSimpleName() + ".png");
            System.out.println("screen " + screen + ": " + type.getSimpleName());
        }
    }

    public static void save(Activity activity, String path) throws Exception {
        save(activity.getWindow().getDecorView(), path);
    }

    public static void save(View root, String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
