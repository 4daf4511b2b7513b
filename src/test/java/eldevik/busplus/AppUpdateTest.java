/*
 * Shadows AppUpdateManagerFactory so that every create call returns one shared
 * FakeAppUpdateManager, which means the app and the test drive the same fake store. The test
 * obtains that fake before launching, marks an update as available, and opens settings. It then
 * steps the fake through user acceptance, download start and download completion, idling the main
 * looper so the app's listeners run. It ends by clicking the snackbar's restart action and
 * checking that the install started.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import eldevik.busplus.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Settings' version row and Play's flexible in-app update, with app-update's own
 * FakeAppUpdateManager standing in for the Play Store behind AppUpdateManagerFactory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppUpdateTest.FakeStoreFactory.class,
        instrumentedPackages = "com.google.android.play.core.appupdate")
public class AppUpdateTest {

    @Implements(AppUpdateManagerFactory.class)
    public static class FakeStoreFactory {
        /**
         * Static and created lazily, so every create call, from the app or from the test, returns
         * the same fake.
         */
        static FakeAppUpdateManager store;

        @Implementation
        public static AppUpdateManager create(Context context) {
            if (store == null) {
                store = new FakeAppUpdateManager(context);
            }
            return store;
        }
    }

    @Test
    public void newerBuildIsDownloadedInTheBackgroundAndInstalledFromTheSnackbar() {
        // Calling create before MainActivity exists guarantees that the fake configured here is
        // the one the app receives.
        FakeAppUpdateManager store = (FakeAppUpdateManager) FakeStoreFactory.create(
                org.robolectric.RuntimeEnvironment.getApplication());
        // Reports an update with version code 1000 as available.
        store.setUpdateAvailable(1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = SettingsTest.openSettings(main);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.updateAvailable);
        assertEquals(View.VISIBLE, settings.binding.viewVersionDot.getVisibility());
        // The app is expected to start the flexible flow on its own once settings has opened.
        assertTrue("Play's flexible update flow is up", store.isConfirmationDialogVisible());
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        shadowOf(Looper.getMainLooper()).idle();

        // The restart action is located by the material snackbar's action view id.
        View restart = main.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull("MainActivity offers the restart", restart);
        restart.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.isInstallSplashScreenVisible());
    }
}
