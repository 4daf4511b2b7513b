/*
 * Drives the Trek adapter's AdMob custom events end to end under Robolectric, with BackendServer
 * started first so ad requests and tracker reports reach AdEndpoint. It loads a native ad, builds
 * its own view from the mapper's image and texts and binds it, then binds a supr ad's media view,
 * then loads a banner twice and sends the banner page's LOADED, POPUP and CLOSE messages. Every
 * step waits through TrekAdTest's await for a listener field or an AdEndpoint.REPORTS entry before
 * going on, since loading and reporting finish later. Screens are written with
 * PelvarixAdapterExample.save, and a last request for an unknown place shows the no-fill path.
 */
package com.admob.mediation.kotlin;

import static com.admob.mediation.kotlin.TrekAdapterTest.customEvent;
import static com.admob.mediation.kotlin.TrekAdapterTest.serverParameter;
import static com.dalvovel.net.TrekAdTest.await;
import static com.dalvovel.net.TrekAdTest.bridge;
import static com.pelvarix.mediation.PelvarixAdapterExample.save;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvovel.net.trek.ads.TrekBannerView;
import com.dalvovel.net.trek.ads.TrekMediaView;
import com.dalvovel.net.trek.ads.webview.DalvovelWebView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;

import eldevik.busplus.backend.AdEndpoint;
import eldevik.busplus.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/**
 * Does AdMob's part for the adapter (README: mvn -B -q test -Dtest=TrekAdapterExample): creates
 * the custom events by class name with the server parameters placeUid and clientId, shows the
 * native ad's assets and the banner in an activity, and prints what comes back; the backend
 * stand-in plays the ad server and the tracker. Screens go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrekAdapterExample {

    @Test
    public void run() throws Exception {
        // The server must be running before the first request, or the custom events have nothing
        // to load from.
        BackendServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        // The vertical layout keeps the native ad view at index 0 and the banner at index 1, which
        // the banner loop relies on when it swaps in the refreshed banner.
        activity.setContentView(screen);

        TrekAdapterTest.Listener nativeAd = new TrekAdapterTest.Listener();
        // The place name given to serverParameter selects the ad; the listener's mapper field is
        // set only once the ad has loaded, which the next line polls for.
        customEvent("com.admob.mediation.kotlin.ads.TrekCustomEventNative", CustomEventNative.class)
                .requestNativeAd(activity, nativeAd, serverParameter("native-feed"), null, null);
        // await runs the main looper until the condition holds and fails with "timed out" after 10
        // s, so a missing ad stops the run here and not on a null mapper.
        await(() -> nativeAd.mapper != null);
        UnifiedNativeAdMapper mapper = nativeAd.mapper;
        System.out.println("native: " + mapper.getHeadline() + " / " + mapper.getBody() + " / " + mapper.getCallToAction()
                + " / advertiser " + mapper.getAdvertiser() + " / " + mapper.getImages().size() + " images");
        LinearLayout adView = new LinearLayout(activity);
        adView.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(activity);
        // Only the first image is shown; its bitmap is decoded from a stream opened on the image's
        // URI.
        try (InputStream in = new URL(mapper.getImages().get(0).getUri().toString()).openStream()) {
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        }
        image.setAdjustViewBounds(true);
        adView.addView(image);
        // Headline, body and call to action each become one TextView, in that order, below the
        // image.
        for (String text : new String[]{mapper.getHeadline(), mapper.getBody(), mapper.getCallToAction()}) {
            TextView view = new TextView(activity);
            view.setText(text);
            view.setPadding(24, 8, 24, 8);
            adView.addView(view);
        }
        screen.addView(adView);
        // The app's part: bind the view that shows the ad.
        AdData adData = (AdData) mapper.getExtras().getSerializable(TrekAdmobDataKey.AD_DATA);
        // After binding, the impression is what the run waits for: an "IMPRESSION " entry with
        // this ad's unit instance id in AdEndpoint.REPORTS.
        TrekAdmobAdViewBinder.INSTANCE.bindingAdView(adData, adView);
        await(() -> AdEndpoint.REPORTS.contains("IMPRESSION " + adData.getUnitInstanceId()));
        System.out.println("native events: " + nativeAd.events + ", tracker: " + AdEndpoint.REPORTS);

        // A supr ad: a native ad whose media view plays the creative's page.
        TrekAdapterTest.Listener suprAd = new TrekAdapterTest.Listener();
        customEvent("com.admob.mediation.kotlin.ads.TrekCustomEventNative", CustomEventNative.class)
                .requestNativeAd(activity, suprAd, serverParameter("supr-feed"), null, null);
        await(() -> suprAd.mapper != null);
        AdData suprData = (AdData) suprAd.mapper.getExtras().getSerializable(TrekAdmobDataKey.AD_DATA);
        // Here the binder gets the mapper's media view instead of a layout; the next line reads
        // the page from that view's first child.
        TrekAdmobAdViewBinder.INSTANCE.bindingAdView(suprData, suprAd.mapper.getMediaView());
        System.out.println("supr ad: " + suprAd.mapper.getHeadline() + ", media view page "
                + shadowOf((DalvovelWebView) ((TrekMediaView) suprAd.mapper.getMediaView()).getChildAt(0)).getLastLoadedUrl().replaceAll("\\?.*", ""));

        // A banner, then AdMob's refresh of it (the refreshed one finds its placeholder image cached).
        TrekAdapterTest.Listener banner = new TrekAdapterTest.Listener();
        // Two loads act out AdMob's refresh; clearing bannerView first makes the await wait for
        // the new banner instead of passing at once on the old one.
        for (int load = 0; load < 2; load++) {
            banner.bannerView = null;
            customEvent("com.admob.mediation.kotlin.ads.TrekCustomEventBanner", CustomEventBanner.class)
                    .requestBannerAd(activity, banner, serverParameter("banner-home"), AdSize.BANNER, null, null);
            await(() -> banner.bannerView != null);
            // Index 1 holds the previous banner, so only one banner is ever on screen; on the
            // first load only the native view is there and nothing is removed.
            if (screen.getChildCount() > 1) {
                screen.removeViewAt(1);
            }
            screen.addView(banner.bannerView);
            // A second of looper time lets the banner lay out and its page start loading before
            // the next load or the screenshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        save(activity.getWindow().getDecorView(), "trek-native-and-banner");
        // Under Robolectric a web view has no engine to size and draw it: the banner's page and the
        // placeholder image inside it are laid out but don't draw.
        DalvovelWebView page = (DalvovelWebView) ((TrekBannerView) banner.bannerView).getChildAt(0);
        System.out.println("banner shown: " + banner.bannerView.getWidth() + "x" + banner.bannerView.getHeight()
                + ", page " + shadowOf(page).getLastLoadedUrl() + ", placeholder " + ((ImageView) page.getChildAt(0)).getDrawable());

        // The banner page's script: LOADED, then a tap that asks for its popup.
        Uri pageUrl = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The unit instance id is the page's file name without ".html": a path ending "/abc.html"
        // gives "abc", the id the tracker reports carry.
        String unitInstanceId = pageUrl.getLastPathSegment().replace(".html", "");
        bridge(page, "LOADED", null, null);
        await(() -> AdEndpoint.REPORTS.contains("IMPRESSION " + unitInstanceId));
        // The page's own "clc" and "pop" query values become the click URL and the popup URL, as
        // the page script would send them.
        bridge(page, "POPUP", pageUrl.getQueryParameter("clc"), pageUrl.getQueryParameter("pop"));
        await(() -> AdEndpoint.REPORTS.contains("CLICK " + unitInstanceId));
        // The popup is a DialogFragment found by tag; its dialog's window is saved before CLOSE
        // dismisses it.
        Dialog popup = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PopupWebViewDialogFragment")).getDialog();
        save(popup.getWindow().getDecorView(), "trek-popup");
        System.out.println("banner events: " + banner.events + ", popup open: " + popup.isShowing());
        bridge(page, "CLOSE", null, null);
        // Waiting for the tag to vanish confirms CLOSE removed the fragment before the next
        // request runs.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("PopupWebViewDialogFragment") == null);

        TrekAdapterTest.Listener noFill = new TrekAdapterTest.Listener();
        customEvent("com.admob.mediation.kotlin.ads.TrekCustomEventBanner", CustomEventBanner.class)
                .requestBannerAd(activity, noFill, serverParameter("unknown-place"), AdSize.BANNER, null, null);
        // An unknown place gets no banner view, so the wait is for any listener event, the
        // failure.
        await(() -> !noFill.events.isEmpty());
        System.out.println("banner for an unknown place: " + noFill.events);
        System.out.println("tracker: " + AdEndpoint.REPORTS);
    }
}
