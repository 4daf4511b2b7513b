/*
 * Takes the result of a banner ad load and installs it in the owning AdConfig's container. The
 * previous ad is destroyed, the container is cleared and refilled with the new ad's view and, when
 * needed, a close button, and the container is given the ad size as its minimum. An event
 * forwarder is then registered and the ad started. Releasing only clears the owner's current-ad
 * reference.
 */
package eldevik.busplus;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.internal.overlay.zzq;
import com.google.android.gms.ads.internal.zzt;

public final class BannerAdListener implements AdLoadListener {
    public final AdConfig owner;

    public BannerAdListener(AdConfig adConfig) {
        this.owner = adConfig;
    }

    @Override
    public final void onAdReleased() {
        this.owner.currentAd = null;
    }

    @Override
    public final void onAdReady(Object result) {
        BannerAd bannerAd = (BannerAd) result;
        // Destroy any earlier ad before the reference is overwritten; on the first load the field
        // is null and this step is skipped.
        LoadedAd previousAd = this.owner.currentAd;
        if (previousAd != null) {
            previousAd.destroy();
        }

        AdConfig adConfig = this.owner;
        adConfig.currentAd = bannerAd;
        // Clearing first leaves the new ad's view as the only child before the optional close
        // button is added on top.
        AdConfig.getAdContainer(adConfig).removeAllViews();
        AdConfig.getAdContainer(this.owner).addView(bannerAd.getAdView(), zzt.zze().zzj());
        // A close button is added when the ad asks for one, or when the request's version code is
        // below the threshold read from settings.
        if (bannerAd.needsCloseButton() || AdConfig.getRequestInfo(this.owner).versionCode
                < SettingsProvider.getSettings().get(Flags.CLOSE_BUTTON_VERSION_THRESHOLD).intValue()) {
            zzq closeButton = AdConfig.createCloseButton(this.owner, bannerAd);
            // -2 is WRAP_CONTENT; rule 10 pins the button to the parent's top, and it goes to the
            // left (9) or right (11) edge depending on alignCloseButtonRight.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(10);
            params.addRule(true != bannerAd.alignCloseButtonRight() ? 9 : 11);
            // The button's flag is true only when the ad shows a close button and does not supply
            // its own custom one.
            closeButton.zza(bannerAd.showsCloseButton() && !bannerAd.usesCustomCloseButton());
            AdConfig.getAdContainer(this.owner).addView(closeButton, params);
        }
        bannerAd.attach(this.owner);
        AdConfig.getAdContainer(this.owner).setMinimumHeight(AdConfig.getAdSize(this.owner).heightPixels);
        AdConfig.getAdContainer(this.owner).setMinimumWidth(AdConfig.getAdSize(this.owner).widthPixels);
        // The forwarder is registered before start, so it is already in place when the ad begins
        // running.
        AdConfig.getListenerRegistry(this.owner).register(new AdEventForwarder(bannerAd, this.owner));
        bannerAd.start();
    }
}
