/*
 * Drives the ads-free subscription under Robolectric. The settings row's started intent is
 * replayed into a real SubscribeActivity, and the test checks the plan texts, a purchase with
 * nothing set up, and a yearly purchase placed in BillingClient beforehand. The After method
 * empties that purchase list again, and a pause and resume of the main activity shows the settings
 * tab picking the subscription up.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.SubscribeActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The ads-free subscription from the settings tab, through the Play Billing stand-in: no
 * purchase goes through unpaid; one the test sets up does, and the ads go.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscribeTest {

    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noPurchases() {
        // Empties the subscription purchases after each test, so the year bought below does not
        // carry into later tests.
        BillingClient.setPurchasesForTest("subs");
    }

    @Test
    public void plansShowBuyingFailsUnpaidAndAPaidYearEndsTheAds() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsFragment settings = SettingsTest.openSettings(controller.get());
        settings.binding.viewAdsFree.performClick();
        // Robolectric records the started intent instead of launching it, so the next line builds
        // SubscribeActivity from it.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        // Runs the main looper's pending tasks so the plan titles and prices are on screen before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Monthly", subscribe.binding.textViewTitleMonth.getText().toString());
        assertEquals("NT$300", subscribe.binding.textViewPricingYear.getText().toString());
        assertEquals(app.getString(R.string.subscribe_pick_plan), subscribe.binding.textViewVip.getText().toString());
        new File("target/screens").mkdirs();
        StartApp.save(subscribe, "target/screens/subscribe.png");

        // No purchase is set up yet, so this click ends in the failure toast and the user stays
        // free with ads on.
        subscribe.binding.buttonMonth.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.subscribe_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(NativeAdHelper.isFreeUser(app));
        assertTrue(NativeAdHelper.isAdEnabled(app));

        // Handed to BillingClient before the year button is clicked, so that click succeeds; the
        // asserts below check that the flow acknowledged it.
        Purchase year = new Purchase(Arrays.asList(SubscribeActivity.SKU_YEAR), "token-year", 1, false);
        BillingClient.setPurchasesForTest("subs", year);
        subscribe.binding.buttonYear2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.subscribe_success), ShadowToast.getTextOfLatestToast());
        // The bought product ids are kept as a JSON array under pref_subscribe.
        assertEquals("[\"vip_year\"]", PrefUtil.getString(app, "pref_subscribe", null));
        assertTrue(year.isAcknowledged());
        assertFalse(NativeAdHelper.isAdEnabled(app));
        assertFalse(subscribe.binding.buttonMonth.isEnabled());
        StartApp.save(subscribe, "target/screens/subscribe-vip.png");

        // Back on the settings tab the VIP rows are on.
        controller.pause().resume();
        assertEquals(app.getString(R.string.enable), settings.binding.textViewAdsFreeContent.getText().toString());
        assertTrue(settings.binding.switchAutoSwitchBg.isEnabled());
    }
}
