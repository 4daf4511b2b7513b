/*
 * Drives the mediation adapter through the banner, interstitial and native load paths under
 * Robolectric, and checks which callbacks it fires, and in what order, on a shared Recorder. Each
 * test builds its configuration from the same set-up activity through banner, interstitial and
 * serverParameters, calls the adapter, then drains the main looper with idle so that posted
 * callbacks run before the assertions. The native test starts BackendServer and polls, because its
 * success arrives only after image downloads. The last two tests cover failure codes and the SDK
 * version gate, and the version test restores the static VERSION it changes.
 */
package com.pelvarix.mediation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.pelvarix.ads.PelvarixAdRequest;

import eldevik.busplus.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PelvarixAdapterTest {
    /**
     * JUnit creates a new test-class instance for each test method, so the activity, adapter and
     * recorder are never shared between tests.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final PelvarixAdapter adapter = new PelvarixAdapter();
    public final Recorder recorder = new Recorder();

    @Test
    public void bannerLoadsAndReportsItsImpressionOnceShown() {
        // Loading alone must report only "loaded". The impression is expected only after the view
        // is attached, which the second assertion checks.
        adapter.loadBannerAd(banner("banner-key"), recorder);
        idle();
        assertEquals(Arrays.asList("loaded"), recorder.events);
        View banner = adapter.getView();
        // Attaching the banner to the activity's content is the step that must lead to the
        // impression once the looper drains.
        activity.setContentView(banner);
        idle();
        assertEquals(Arrays.asList("loaded", "impression"), recorder.events);
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        adapter.loadInterstitialAd(interstitial("interstitial-key"), recorder);
        idle();
        // The looper was idled before this call so the load's callback has already been delivered
        // when the ad is shown.
        adapter.showAd(activity);
        idle();
        // The interstitial is expected to appear as a Dialog. Under Robolectric, getLatestDialog
        // returns the most recently created one.
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        page.dismiss();
        idle();
        // Order matters: opened must come before impression, and closed must come only after the
        // dismiss above.
        assertEquals(Arrays.asList("loaded", "opened", "impression", "closed"), recorder.events);
    }

    @Test
    public void nativeAdIsMappedWithItsDownloadedImages() throws Exception {
        BackendServer.start();
        adapter.requestNativeAd(activity, recorder, "native-key", nativeRequest(), null);
        // Polls up to 500 times, 10 ms apart (about five seconds). Each pass idles the looper so a
        // success posted from another thread can run, and the loop stops at the first recorded
        // event.
        for (int i = 0; i < 500 && recorder.events.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Arrays.asList("loaded"), recorder.events);
        assertEquals("Vpon test ad", recorder.nativeAd.getHeadline());
        // Checking the decoded bitmap sizes shows that the mapper holds real downloaded images for
        // both the icon and the main image.
        assertEquals(128, ((BitmapDrawable) recorder.nativeAd.getIcon().getDrawable()).getBitmap().getWidth());
        assertEquals(628, ((BitmapDrawable) recorder.nativeAd.getImages().get(0).getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void failuresMapToAdMobErrorCodes() {
        // Each case gets its own adapter so that state from one failure cannot leak into the next,
        // while all five cases record into the same list.
        new PelvarixAdapter().loadBannerAd(banner("no-fill"), recorder);
        new PelvarixAdapter().loadInterstitialAd(interstitial("no-fill"), recorder);
        new PelvarixAdapter().requestNativeAd(activity, recorder, "no-fill", nativeRequest(), null);
        // A null pubid leaves the key out of the server parameters altogether.
        new PelvarixAdapter().loadBannerAd(banner(null), recorder);
        // Passing the Application instead of an Activity as the context is the fifth failure case.
        new PelvarixAdapter().requestNativeAd(activity.getApplication(), recorder, "native-key", nativeRequest(), null);
        idle();
        // Sorting removes any dependence on the order in which the five callbacks fire. The
        // expected list is written in that sorted string order: the two invalid-request entries,
        // then the three no-fill entries.
        Collections.sort(recorder.events);
        int noFill = AdRequest.ERROR_CODE_MEDIATION_NO_FILL, invalid = AdRequest.ERROR_CODE_INVALID_REQUEST;
        assertEquals(Arrays.asList("failed " + invalid, "failed " + invalid, "failed " + noFill, "failed " + noFill,
                "failed " + noFill), recorder.events);
    }

    @Test
    public void refusesSdkVersionsBelowFive() {
        // VERSION is a mutable static, so its value is saved here and put back in finally.
        // Otherwise an old version left in place would break later tests in the same JVM.
        String version = PelvarixAdRequest.VERSION;
        try {
            // Each version with a major below five must make loadBannerAd throw
            // IllegalArgumentException straight away. Returning normally reaches fail and ends the
            // test.
            for (String old : new String[] {"v4.9.9", "v4.10.0", "v3.12.1"}) {
                PelvarixAdRequest.VERSION = old;
                try {
                    adapter.loadBannerAd(banner("banner-key"), recorder);
                    fail(old + " accepted");
                } catch (IllegalArgumentException expected) {
                }
            }
            // Five exactly is the lowest version that must load normally.
            PelvarixAdRequest.VERSION = "v5.0.0";
            adapter.loadBannerAd(banner("banner-key"), recorder);
            idle();
            assertEquals(Arrays.asList("loaded"), recorder.events);
        } finally {
            PelvarixAdRequest.VERSION = version;
        }
    }

    public MediationBannerAdConfiguration banner(String pubid) {
        // Builds a standard BANNER-size configuration on the test activity. Only the server
        // parameters differ between tests.
        return new MediationBannerAdConfiguration(activity, serverParameters(pubid), null, null, -1, AdSize.BANNER);
    }

    public MediationInterstitialAdConfiguration interstitial(String pubid) {
        return new MediationInterstitialAdConfiguration(activity, serverParameters(pubid), null, null, -1);
    }

    /**
     * When pubid is null the key is omitted rather than stored as null, so the adapter sees a
     * missing key in that case.
     */
    public static Bundle serverParameters(String pubid) {
        Bundle parameters = new Bundle();
        if (pubid != null) {
            parameters.putString("pubid", pubid);
        }
        return parameters;
    }

    public static NativeMediationAdRequest nativeRequest() {
        // An anonymous request with no targeting data: every getter returns null, and the
        // child-directed flag returns -1.
        return new NativeMediationAdRequest() {
            public Date getBirthday() {
                return null;
            }

            public Set<String> getKeywords() {
                return null;
            }

            public Location getLocation() {
                return null;
            }

            public int taggedForChildDirectedTreatment() {
                return -1;
            }
        };
    }

    /**
     * Runs every task queued on the paused main looper. Robolectric does not run posted callbacks
     * by itself in this mode, so tests call this after each step that posts work.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AdMob's side of every format: records what the adapter reports. */
    @SuppressWarnings("rawtypes")
    public static class Recorder implements MediationAdLoadCallback, MediationBannerAdCallback,
            MediationInterstitialAdCallback, CustomEventNativeListener {
        /**
         * Events in the order they arrive. Load results and later ad events all append here, so a
         * single list shows the whole sequence.
         */
        public final List<String> events = new ArrayList<String>();
        public UnifiedNativeAdMapper nativeAd;

        /**
         * Returns itself, so the adapter also receives this recorder as the banner or interstitial
         * event callback.
         */
        public Object onSuccess(Object ad) {
            events.add("loaded");
            return this;
        }

        public void onFailure(AdError adError) {
            events.add("failed " + adError.getCode());
        }

        public void onFailure(String error) {
            events.add("failed " + error);
        }

        /**
         * Keeps the mapper so the native test can check its headline and images.
         */
        public void onAdLoaded(UnifiedNativeAdMapper mapper) {
            nativeAd = mapper;
            events.add("loaded");
        }

        public void onAdFailedToLoad(int errorCode) {
            events.add("failed " + errorCode);
        }

        public void onAdOpened() {
            events.add("opened");
        }

        public void onAdClosed() {
            events.add("closed");
        }

        public void onAdLeftApplication() {
            events.add("left application");
        }

        public void onAdClicked() {
            events.add("clicked");
        }

        /**
         * The older report-style names record the same strings as the on-style ones, so tests
         * don't depend on which one the adapter calls.
         */
        public void reportAdClicked() {
            events.add("clicked");
        }

        public void onAdImpression() {
            events.add("impression");
        }

        /**
         * Same as onAdImpression, so an impression counts once whichever of the two the adapter
         * uses.
         */
        public void reportAdImpression() {
            events.add("impression");
        }
    }
}
