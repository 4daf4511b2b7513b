/*
 * Drives the native custom event the way AdMob would, against a local backend, and checks what
 * reaches the mediation listener. setUp starts the backend and builds a FragmentActivity. Each
 * test creates the custom event by reflection, requests an ad with a JSON server parameter, and
 * polls with await until the shared Listener has recorded a result. The Listener keeps the mapper
 * and a string per callback, so the tests can compare the exact order of events. The first test
 * follows one native ad through mapping, binding, impression, click and the popup landing page;
 * the second checks how load failures are reported.
 */
package com.admob.mediation.kotlin;

import static com.dalvovel.net.TrekAdTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

import eldevik.busplus.backend.AdEndpoint;
import eldevik.busplus.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrekAdapterTest {
    /**
     * Set in setUp before each test; the custom event gets it as its context, and the popup dialog
     * is looked up in its fragment manager.
     */
    public FragmentActivity activity;
    /**
     * JUnit makes a new test object for each test method, so the recorded events never carry over
     * from one test to the next.
     */
    public final Listener listener = new Listener();

    @Before
    public void setUp() {
        // Started before the activity is built, so the ad requests in each test have a server to
        // answer them.
        BackendServer.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void nativeAdIsMappedAndReportsImpressionAndClickOnceBound() throws Exception {
        // The two trailing nulls stand for the mediation ad request and the custom event extras,
        // which this custom event is run without.
        customEvent("com.admob.mediation.kotlin.ads.TrekCustomEventNative", CustomEventNative.class)
                .requestNativeAd(activity, listener, serverParameter("native-feed"), null, null);
        // The ad loads asynchronously, so await polls until onAdLoaded(UnifiedNativeAdMapper) has
        // stored the mapper.
        await(() -> listener.mapper != null);
        UnifiedNativeAdMapper mapper = listener.mapper;
        assertEquals("Native ad for native-feed", mapper.getHeadline());
        assertEquals("An ad the ad server stand-in made for place native-feed.", mapper.getBody());
        assertEquals("Learn more", mapper.getCallToAction());
        assertEquals(3, mapper.getImages().size());
        assertTrue(mapper.getImages().get(0).getUri().toString().contains("img_main"));
        assertTrue(mapper.getIcon().getUri().toString().contains("img_icon_hd"));
        // The extras carry the serializable ad record that the binder needs later; its unit
        // instance id keys the reports checked below.
        AdData adData = (AdData) mapper.getExtras().getSerializable(TrekAdmobDataKey.AD_DATA);
        assertEquals("NATIVE", adData.getAdType());

        // The app shows the assets in its own view and binds it.
        LinearLayout adView = new LinearLayout(activity);
        TextView headline = new TextView(activity);
        headline.setText(mapper.getHeadline());
        adView.addView(headline);
        activity.setContentView(adView);
        // The app's view is set as the activity's content before binding. After binding, the test
        // checks that this ad's entry has left AdProvider's bound set and that an impression
        // report for its id reached the endpoint.
        TrekAdmobAdViewBinder.INSTANCE.bindingAdView(adData, adView);
        // Once bound, the ad's entry is let go.
        String id = adData.getUnitInstanceId();
        // noneMatch on this ad's id proves that its own entry was removed, whatever other entries
        // the set still holds.
        assertTrue(AdProvider.INSTANCE.getBindAdDataSet().stream().noneMatch(d -> d.getAdData().getUnitInstanceId().equals(id)));
        await(() -> AdEndpoint.REPORTS.contains("IMPRESSION " + id));
        // Reports are strings such as "IMPRESSION <id>". The listener must have seen exactly one
        // impression and nothing else.
        assertEquals(List.of("impression"), listener.events);

        // The click goes to the bound container itself, not to a child view, and must add
        // "clicked" after the impression.
        adView.performClick();
        await(() -> AdEndpoint.REPORTS.contains("CLICK " + id));
        assertEquals(List.of("impression", "clicked"), listener.events);
        // The landing page opens in the popup web view.
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PopupWebViewDialogFragment");
        WebView page = popup.requireView().findViewById(com.dalvovel.net.R.id.popupWebView);
        // The shadow WebView records the last URL passed to it, so the landing page is checked
        // without any network access.
        assertEquals(adData.getUrl_original(), shadowOf(page).getLastLoadedUrl());
        popup.dismissAllowingStateLoss();
        // The dismissal is awaited so that no dialog is left attached to the activity when the
        // test ends.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("PopupWebViewDialogFragment") == null);
    }

    @Test
    public void failuresReachAdMob() throws Exception {
        // The backend has no ad for "unknown-place", so the first failure expected is a no-fill.
        customEvent("com.admob.mediation.kotlin.ads.TrekCustomEventNative", CustomEventNative.class)
                .requestNativeAd(activity, listener, serverParameter("unknown-place"), null, null);
        // Only the first failure is awaited. The second request is checked right after it returns,
        // so its failure has to be reported synchronously.
        await(() -> !listener.events.isEmpty());
        // This parameter has no clientId, and the expected result is an invalid-request failure.
        customEvent("com.admob.mediation.kotlin.ads.TrekCustomEventNative", CustomEventNative.class)
                .requestNativeAd(activity, listener, "{\"placeUid\":\"native-feed\"}", null, null);
        assertEquals(List.of("failed " + AdRequest.ERROR_CODE_NO_FILL, "failed " + AdRequest.ERROR_CODE_INVALID_REQUEST), listener.events);
    }

    /**
     * The placeUid is inserted without escaping. For example, "native-feed" gives
     * {"placeUid":"native-feed","clientId":"client-1"}.
     */
    public static String serverParameter(String placeUid) {
        return "{\"placeUid\":\"" + placeUid + "\",\"clientId\":\"client-1\"}";
    }

    /**
     * What AdMob does with the class name set for the custom event.
     */
    public static <T> T customEvent(String className, Class<T> type) throws Exception {
        // Loads the class and calls its declared no-argument constructor; type.cast throws
        // ClassCastException if the class is not of the requested type.
        return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
    }

    /**
     * Implements both the native and banner listeners, so one recorder serves either kind of
     * custom event. The load callbacks store their object rather than adding to events, so events
     * lists only lifecycle calls such as impression, click and failure, in order.
     */
    public static class Listener implements CustomEventNativeListener, CustomEventBannerListener {
        public final List<String> events = new ArrayList<>();
        public UnifiedNativeAdMapper mapper;
        public View bannerView;

        public void onAdLoaded(UnifiedNativeAdMapper mapper) {
            this.mapper = mapper;
        }

        public void onAdLoaded(View view) {
            bannerView = view;
        }

        public void onAdImpression() {
            events.add("impression");
        }

        public void onAdClicked() {
            events.add("clicked");
        }

        public void onAdClosed() {
            events.add("closed");
        }

        public void onAdFailedToLoad(int errorCode) {
            events.add("failed " + errorCode);
        }

        public void onAdLeftApplication() {
            events.add("left application");
        }

        public void onAdOpened() {
            events.add("opened");
        }
    }
}
