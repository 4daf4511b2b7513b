/*
 * Calls PelvarixAdapter as AdMob's mediation layer does: initialize with a license-key
 * configuration, then a banner, an interstitial, a native ad and a no-fill banner, each with its
 * own adapter instance and PelvarixAdapterTest Recorder. After each call idle() runs pending
 * main-looper work so callbacks arrive before the events print; the native request is polled
 * instead, since its result can arrive later. save renders a view tree to a PNG and is also used
 * by TrekAdapterExample.
 */
package com.pelvarix.mediation;

import static com.pelvarix.mediation.PelvarixAdapterTest.idle;
import static com.pelvarix.mediation.PelvarixAdapterTest.nativeRequest;
import static com.pelvarix.mediation.PelvarixAdapterTest.serverParameters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import eldevik.busplus.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Does AdMob's part for the adapter, as AdMob would with a "pubid" server parameter, and prints
 * what comes back (README: mvn -B -q test -Dtest=PelvarixAdapterExample). Screens go to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PelvarixAdapterExample {

    @Test
    public void run() throws Exception {
        // The backend must be up before initialize and any load.
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The callbacks only print; the result shows once idle() has run the pending work.
        new PelvarixAdapter().initialize(activity, new InitializationCompleteCallback() {
            public void onInitializationSucceeded() {
                System.out.println("initialize: succeeded");
            }

            public void onInitializationFailed(String error) {
                System.out.println("initialize: failed " + error);
            }
        }, Collections.singletonList(new MediationConfiguration(serverParameters("example-license-key"))));
        idle();
        // Version info is read from fresh adapter instances.
        System.out.println("initialize: done, adapter " + new PelvarixAdapter().getVersionInfo()
                + ", SDK " + new PelvarixAdapter().getSDKVersionInfo());

        PelvarixAdapterTest.Recorder banner = new PelvarixAdapterTest.Recorder();
        PelvarixAdapter bannerAdapter = new PelvarixAdapter();
        // The adapter's view is used only if the first event is "loaded".
        bannerAdapter.loadBannerAd(new MediationBannerAdConfiguration(activity, serverParameters("example-banner"), null, null, -1, AdSize.BANNER), banner);
        idle();
        // Only a loaded banner is put on screen and saved; otherwise the printed events show the
        // failure.
        if (!banner.events.isEmpty() && banner.events.get(0).equals("loaded")) {
            activity.setContentView(bannerAdapter.getView());
            idle();
            save(activity.getWindow().getDecorView(), "pelvarix-banner");
        }
        System.out.println("banner: " + banner.events);

        PelvarixAdapterTest.Recorder interstitial = new PelvarixAdapterTest.Recorder();
        PelvarixAdapter interstitialAdapter = new PelvarixAdapter();
        interstitialAdapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, serverParameters("example-interstitial"), null, null, -1), interstitial);
        idle();
        // Showing the interstitial opens a Dialog, found below as the latest dialog.
        interstitialAdapter.showAd(activity);
        idle();
        Dialog page = ShadowDialog.getLatestDialog();
        // If showing produced no visible dialog, nothing is saved and only the events print.
        if (page != null && page.isShowing()) {
            save(page.getWindow().getDecorView(), "pelvarix-interstitial");
            page.dismiss();
            idle();
        }
        System.out.println("interstitial: " + interstitial.events);

        PelvarixAdapterTest.Recorder nativeAd = new PelvarixAdapterTest.Recorder();
        new PelvarixAdapter().requestNativeAd(activity, nativeAd, "example-native", nativeRequest(), null);
        // Up to 500 rounds of a 10 ms sleep plus idle, about 5 s, until any event arrives.
        for (int i = 0; i < 500 && nativeAd.events.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        System.out.println("native: " + nativeAd.events);
        UnifiedNativeAdMapper mapper = nativeAd.nativeAd;
        // The mapper stays null when the native request failed, so its assets print only on
        // success.
        if (mapper != null) {
            System.out.println("  headline " + mapper.getHeadline() + ", body " + mapper.getBody() + ", call to action " + mapper.getCallToAction());
            // The icon and first image come with drawables already loaded; describe prints their
            // pixel size next to their URIs.
            System.out.println("  icon " + describe(mapper.getIcon().getDrawable()) + " from " + mapper.getIcon().getUri());
            System.out.println("  cover " + describe(mapper.getImages().get(0).getDrawable()) + " from " + mapper.getImages().get(0).getUri());
        }

        PelvarixAdapterTest.Recorder noFill = new PelvarixAdapterTest.Recorder();
        // A key with no fill shows the failure callback for a banner.
        new PelvarixAdapter().loadBannerAd(new MediationBannerAdConfiguration(activity, serverParameters("no-fill"), null, null, -1, AdSize.BANNER), noFill);
        idle();
        System.out.println("banner for a key with no fill: " + noFill.events);
    }

    /**
     * Reads the bitmap behind the drawable: a 1200 by 628 bitmap gives "1200x628 image".
     */
    public static String describe(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight() + " image";
    }

    /**
     * The root must already be laid out: a zero width or height makes createBitmap throw.
     */
    public static void save(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs makes target/screens if missing; the name "trek-popup" writes
        // target/screens/trek-popup.png.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
