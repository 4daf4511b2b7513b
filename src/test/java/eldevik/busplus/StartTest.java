/*
 * Runs SplashActivity on a device installed from the Play store and on one with no installer set.
 * Purchases for "subs" are set before the splash runs and emptied in @After, so later tests start
 * with none. runSplash idles the main looper and checks for a started activity every 20 ms until
 * one appears or 20 s pass. It returns null on timeout, so work that ends after the first idle is
 * still picked up.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.SplashActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void noPurchases() {
        // Calling it with no purchases leaves the "subs" list empty.
        BillingClient.setPurchasesForTest("subs");
    }

    /**
     * Runs the splash screen until it starts the next screen (or gives up after 20 s).
     */
    public static Intent runSplash(SplashActivity splash) throws InterruptedException {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void storeInstalledDeviceGoesThroughTheDatabaseToTheMainScreenWithItsPurchases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the Play store as the installer. The second test leaves the installer unset, which
        // brings up the blocking dialog.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        Purchase subscription = new Purchase(Arrays.asList("vip_month"), "token-1", 1, false);
        BillingClient.setPurchasesForTest("subs", subscription);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = runSplash(splash);

        assertNotNull("the splash screen went nowhere", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After the splash, the stored database version is 68 and the product list is stored as a
        // JSON array. The restored subscription is acknowledged, and the user no longer counts as
        // free.
        assertEquals(68, PrefUtil.getInt(app, "pref_db_version", 0));
        assertEquals("[\"vip_month\"]", PrefUtil.getString(app, "pref_subscribe", null));
        assertTrue("the restored purchase is acknowledged", subscription.isAcknowledged());
        assertFalse(NativeAdHelper.isFreeUser(app));

        // MainActivity is built from the splash's own intent, and it opens on the home tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.bottom_bar));
        assertEquals(MainActivity.TAB_HOME, main.currentTab);
    }

    @Test
    public void copyNotInstalledFromTheStoreIsBlockedByADialogThatLeadsToTheStore() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        // A non-cancelable dialog cannot be dismissed without picking its button.
        assertFalse("the dialog cannot be cancelled", shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=eldevik.busplus", store.getDataString());
        // Only the store intent was started, and the splash finishes, so nothing leads on into the
        // app.
        assertNull("no way on into the app", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
