/*
 * Tests how NativeAdHelper decides on ads from the purchase lists stored in prefs, and its load
 * and bind path for list ad rows. The callback puts native ads and AdLoadError house ads into one
 * answers list in arrival order. Each load idles the main looper, so the answers are already in
 * place when it returns. JUnit builds a new instance for every test, so answers starts empty each
 * time.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeAdHelperTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<Object> answers = new ArrayList<>();
    final NativeAdCallback callback = new NativeAdCallback() {
        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            answers.add(nativeAd);
        }

        @Override
        public void onAdFailed(AdLoadError houseAd) {
            answers.add(houseAd);
        }
    };

    /** Loads as the lists do and runs the main looper until the ad service has answered. */
    void load(String adUnitId, View.OnClickListener onAdClick) {
        NativeAdHelper.loadNativeAd(app, adUnitId, onAdClick, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidUserGetsAdsAndASubscriberNone() {
        // As SplashActivity stores them: nothing restored yet, then no subscription but a colour theme.
        assertTrue(NativeAdHelper.isAdEnabled(app));
        PrefUtil.putString(app, "pref_subscribe", "[]");
        // A subscription list that is stored but empty, together with a purchased theme, still
        // counts as unpaid.
        PrefUtil.putString(app, "pref_iap", "[\"blue\"]");
        AdLoadError houseAd = AdLoadError.of(app, AdLoadError.TYPE_ADS_FREE);
        assertTrue("an in-app theme does not lift the ads", NativeAdHelper.isAdEnabled(app));
        // An ad row needs something to show: false with neither a native ad nor a house ad, true
        // with a house ad alone.
        assertFalse("no ad row before an ad is held", NativeAdHelper.shouldShowAd(app, null, null));
        assertTrue(NativeAdHelper.shouldShowAd(app, null, houseAd));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdHelper.showInterstitialIfNeeded(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial shows as a dialog, so ShadowDialog can observe it.
        assertTrue("the interstitial shows", ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // A non-empty subscription list makes the user paid, and that alone blocks ads even when a
        // native ad is held.
        PrefUtil.putString(app, "pref_subscribe", "[\"vip_month\"]");
        assertFalse(NativeAdHelper.isFreeUser(app));
        assertFalse(NativeAdHelper.shouldShowAd(app, new NativeAd("a", "b", "c", null), houseAd));
        load("ca-app-pub-0000000000000000/0000000000", null);
        // For a paid user the load never reaches the callback, in neither of its two branches.
        assertTrue("a subscriber's lists request no ad", answers.isEmpty());
        // Resetting forgets the dismissed interstitial, so the null check below only passes if no
        // new dialog was shown.
        ShadowDialog.reset();
        NativeAdHelper.showInterstitialIfNeeded(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("nor an interstitial", ShadowDialog.getLatestDialog());
    }

    @Test
    public void nativeAdLoadsIntoTheAdRowAndNoFillGivesAHouseAd() {
        List<View> clicks = new ArrayList<>();
        // The click listener gets the clicked view, so the list counts clicks on the ad.
        load("ca-app-pub-0000000000000000/0000000000", clicks::add);
        NativeAd ad = (NativeAd) answers.get(0);
        NativeAdBinding row = NativeAdBinding.bind(LayoutInflater.from(app).inflate(R.layout.native_ad, null));
        NativeAdHelper.bindNativeAd(ad, row.nativeAdView, row.privacyView, row.titleView, null, row.ctaView,
                row.iconView, row.choicesView);
        assertEquals("Test ad", row.titleView.getText().toString());
        assertEquals("Open", row.ctaView.getText().toString());
        assertEquals(View.VISIBLE, row.privacyView.getVisibility());
        assertTrue(NativeAdHelper.shouldShowAd(app, ad));
        row.ctaView.performClick();
        assertEquals("a click on the ad reaches the list, which loads a new one", 1, clicks.size());

        answers.clear();
        // The "no-fill" unit id ends in onAdFailed with a house ad instead of a native ad.
        load("no-fill", null);
        AdLoadError houseAd = (AdLoadError) answers.get(0);
        assertFalse(houseAd.getTitle().isEmpty());
        assertTrue(NativeAdHelper.shouldShowAd(app, null, houseAd));
        assertEquals("metro", AdLoadError.of(app, AdLoadError.TYPE_METRO).getIntent().getStringExtra("page"));
        // Type -1 carries no intent.
        assertNull("the widget's first house ad leads to the subscription", AdLoadError.of(app, -1).getIntent());
    }
}
