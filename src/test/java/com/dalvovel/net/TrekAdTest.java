/*
 * Tests the ad SDK against BackendServer under Robolectric: banner loading and rendering,
 * impression and click reports sent through the page bridge, the popup surviving activity
 * recreation, the error paths for no fill, a 5xx answer and an expired ad, and the tracker
 * report's contents. setUp starts the backend and a fresh FragmentActivity before each test. Tests
 * drive asynchronous work with await, which advances the main looper, and read AdEndpoint.REPORTS,
 * whose entries start with a type word and a space. TrekAdapterExample imports bridge and await
 * from here, and Recorder captures the TrekAd callbacks.
 */
package com.dalvovel.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvovel.net.dto.Entity;
import com.dalvovel.net.dto.User;
import com.dalvovel.net.dto.mftc.response.AdData;
import com.dalvovel.net.network.Resource;
import com.dalvovel.net.trek.ads.TrekAd;
import com.dalvovel.net.trek.ads.TrekAdStatusCallBack;
import com.dalvovel.net.trek.ads.TrekBannerView;
import com.dalvovel.net.trek.ads.webview.DalvovelWebView;
import com.dalvovel.net.trek.sealed.ActionType;
import com.dalvovel.net.trek.tracker.Tracker;
import com.dalvovel.net.utils.encryption.EncryptionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import eldevik.busplus.AdSession;
import eldevik.busplus.AdSessionRegistry;
import eldevik.busplus.ServerUrl;
import eldevik.busplus.backend.AdEndpoint;
import eldevik.busplus.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TrekAdTest {
    public FragmentActivity activity;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty Recorder.
     */
    public final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // errorAnswersReachOnAdError points ServerUrl.PROPERTY at a failing server and calls start
        // again in its finally block, so later tests reach the backend.
        BackendServer.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void bannerShowsReportsItsImpressionAndOpensThePopupFromItsPage() throws Exception {
        TrekAd trekAd = new TrekAd(activity, "banner-home", "client-1").setTrekAdStatusCallBack(recorder);
        trekAd.loadAd();
        await(() -> recorder.adData != null);
        AdData adData = recorder.adData;
        assertEquals("BANNER", adData.getAdType());
        // The main image URL must carry the width and height query values shown.
        assertTrue(adData.getImgMain().endsWith("width=1200&height=628"));

        TrekBannerView banner = new TrekBannerView(activity, null);
        activity.setContentView(banner);
        // Registering puts a DalvovelWebView as the banner's first child and loads the ad's
        // widget_url into it, which the next two lines check.
        trekAd.registerBannerAd(activity, banner, adData);
        DalvovelWebView page = (DalvovelWebView) banner.getChildAt(0);
        assertEquals(adData.getSuprAdSrc().getWidget_url(), shadowOf(page).getLastLoadedUrl());

        // What the page's script sends over the bridge: LOADED, then POPUP when tapped.
        bridge(page, "LOADED", null, null);
        String id = adData.getUnitInstanceId();
        await(() -> AdEndpoint.REPORTS.contains("IMPRESSION " + id));
        // Exactly one callback so far: LOADED gave the impression and nothing else.
        assertEquals(Collections.singletonList("impression"), recorder.events);
        // openSession finds the active AdSession whose ad view is the page's parent, the banner,
        // and that session must have logged the impression too.
        assertTrue(openSession(page).events.contains("impression"));

        // POPUP carries the click URL and the popup URL; the click is reported and the popup
        // fragment loads url_pop.
        bridge(page, "POPUP", adData.getUrl_clc(), adData.getUrl_pop());
        await(() -> AdEndpoint.REPORTS.contains("CLICK " + id));
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("PopupWebViewDialogFragment");
        DalvovelWebView popupPage = popup.requireView().findViewById(R.id.popupWebView);
        assertEquals(adData.getUrl_pop(), shadowOf(popupPage).getLastLoadedUrl());
        // The order matters: the impression came before the click.
        assertEquals(List.of("impression", "clicked"), recorder.events);

        bridge(page, "CLOSE", null, null);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("PopupWebViewDialogFragment") == null);
    }

    /**
     * A popup opened from an ad page comes back, with its page, when the activity is recreated (a rotation).
     */
    @Test
    public void thePopupComesBackWhenTheActivityIsRecreated() throws Exception {
        // The controller is kept instead of the activity so recreate can be called; the page is
        // created directly, without loading an ad.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        DalvovelWebView page = new DalvovelWebView(controller.get(), null);
        controller.get().setContentView(page);
        page.loadUrlAd("https://ads.example/widget");
        // A null click URL is enough to open the popup; only the popup URL is checked after
        // recreation.
        bridge(page, "POPUP", null, "https://ads.example/pop");
        await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("PopupWebViewDialogFragment") != null);

        // After recreate, controller.get() returns the new activity, and the popup found in its
        // fragment manager must have loaded the same page again.
        controller.recreate();
        Fragment popup = controller.get().getSupportFragmentManager().findFragmentByTag("PopupWebViewDialogFragment");
        DalvovelWebView popupPage = popup.requireView().findViewById(R.id.popupWebView);
        assertEquals("https://ads.example/pop", shadowOf(popupPage).getLastLoadedUrl());
    }

    @Test
    public void errorAnswersReachOnAdError() throws Exception {
        // The backend has no ad for "unknown-place", and its message reaches onAdError as "No Ad
        // Fill".
        new TrekAd(activity, "unknown-place", "client-1").setTrekAdStatusCallBack(recorder).loadAd();
        await(() -> recorder.error != null);
        assertEquals("No Ad Fill", recorder.error);

        // A 5xx answer fails the call with its body.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 gives a free loopback port; the handler answers every path with 503 and a short
        // body.
        failing.createContext("/", exchange -> {
            byte[] body = "ad server down".getBytes();
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // Setting ServerUrl.PROPERTY sends the next load to the failing server.
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            Recorder failed = new Recorder();
            new TrekAd(activity, "native-home", "client-1").setTrekAdStatusCallBack(failed).loadAd();
            await(() -> failed.error != null);
            // The error is the IOException's toString, with the response body as its message.
            assertEquals("java.io.IOException: ad server down", failed.error);
        } finally {
            // stop(0) closes at once; restarting the backend puts later tests back on it.
            failing.stop(0);
            BackendServer.start();
        }
    }

    @Test
    public void anExpiredAdIsAnErrorAndNeverExpiresWithoutADate() {
        // validUntil is in milliseconds: 1 ms in the past is expired, 60 s ahead is not, and no
        // date never expires.
        AdData expired = ad(System.currentTimeMillis() - 1);
        assertTrue(expired.isExpired());
        assertFalse(ad(System.currentTimeMillis() + 60000).isExpired());
        assertFalse(ad(null).isExpired());
        // onTrekAd is fed the expired data directly, without the network, and must report an error
        // instead of a loaded ad.
        new TrekAd(activity, "native-home", "client-1").setTrekAdStatusCallBack(recorder).onTrekAd(Resource.Companion.success(expired));
        assertNull(recorder.adData);
        assertEquals("The ad expired.", recorder.error);
    }

    @Test
    public void trackerReportReachesTheTrackerWithHashedContact() throws Exception {
        // The email has spaces and capitals and the phone has spaces and dashes; the hashes
        // checked below show the email trimmed and lowercased and the phone reduced to
        // "+886912345678" before sha256.
        User user = new User("", " Someone@Example.com ", "", "", "+886 912-345-678", new JsonObject());
        Entity entity = new Entity("post-1", "A post", "POST", "https://example.com/post-1", List.of("news"), List.of(), new JsonObject());
        new Tracker(activity).setActionType(ActionType.VIEW.INSTANCE).timeSpan(30).setEntity(entity).setUser(user).sendTrackerReport();
        await(() -> !reports("VIEW").isEmpty());
        // A report reads "VIEW " and then JSON, so substring(5) leaves the JSON body.
        JsonObject report = new Gson().fromJson(reports("VIEW").get(0).substring(5), JsonObject.class);
        assertEquals(30, report.get("timespan").getAsInt());
        assertEquals("android_4.3.2", report.get("sdkVersion").getAsString());
        JsonObject sent = report.getAsJsonObject("user");
        assertEquals(EncryptionUtils.INSTANCE.sha256("someone@example.com"), sent.get("email").getAsString());
        assertEquals(EncryptionUtils.INSTANCE.sha256("+886912345678"), sent.get("phone").getAsString());
        assertEquals("post-1", report.getAsJsonObject("entity").get("id").getAsString());
    }

    /**
     * Matching on the type plus a space keeps "VIEW" from also matching a type such as "VIEWED".
     */
    public static List<String> reports(String type) {
        List<String> found = new ArrayList<>();
        // Iterating under the list's own lock keeps appends that lock the same object out until
        // the copy is made.
        synchronized (AdEndpoint.REPORTS) {
            for (String report : AdEndpoint.REPORTS) {
                if (report.startsWith(type + " ")) {
                    found.add(report);
                }
            }
        }
        return found;
    }

    /**
     * Sessions are matched by identity with the view's parent; no match throws AssertionError so
     * the test fails there.
     */
    public static AdSession openSession(View view) {
        for (AdSession session : AdSessionRegistry.getInstance().getActiveSessions()) {
            if (session.getAdView() == view.getParent()) {
                return session;
            }
        }
        throw new AssertionError("no session for the view");
    }

    /**
     * Builds AdData from JSON holding only validUntil: ad(1000L) parses {"validUntil":1000}, and
     * null gives "validUntil":null, an ad with no date.
     */
    public static AdData ad(Long validUntil) {
        return new Gson().fromJson("{\"validUntil\":" + validUntil + "}", AdData.class);
    }

    /**
     * Sends a message over the page's bridge, as the page's script does.
     */
    public static void bridge(DalvovelWebView page, String action, String urlClc, String url) {
        // The message nests as date, then message with action and url_clc, then payload with url;
        // its JSON text goes to the page's "myjsi" interface on the calling thread.
        JsonObject message = new JsonObject();
        message.addProperty("action", action);
        message.addProperty("url_clc", urlClc);
        JsonObject payload = new JsonObject();
        payload.addProperty("url", url);
        message.add("payload", payload);
        JsonObject dto = new JsonObject();
        dto.addProperty("date", System.currentTimeMillis());
        dto.add("message", message);
        ((DalvovelWebView.CatRunJavascriptInterface) shadowOf(page).getJavascriptInterface("myjsi")).doStuff(dto.toString());
    }

    /**
     * Runs the main looper (its clock too, 100 ms a step) until the condition holds, at most 10 s.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper clock by 100 ms but sleeps only 10 ms of real time, so
        // delayed tasks are reached quickly; the 10 s limit is wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // One last check after the loop reports a condition that never held as "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Keeps the last loaded ad and the last error, and logs impressions and clicks in order in
     * events.
     */
    public static class Recorder implements TrekAdStatusCallBack {
        public final List<String> events = new ArrayList<>();
        public AdData adData;
        public String error;

        public void onAdLoaded(AdData adData) {
            this.adData = adData;
        }

        public void onAdError(String message) {
            error = message;
        }

        public void onAdClicked(AdData adData) {
            events.add("clicked");
        }

        public void onAdImpression(View view) {
            events.add("impression");
        }
    }
}
