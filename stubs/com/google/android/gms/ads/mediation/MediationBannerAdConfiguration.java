// Stand-in for Google Mobile Ads (play-services-ads, not served here): a plain ad service that
// answers a load with a test ad built from the request, or a no-fill error; nothing is fetched.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    public final AdSize adSize;

    public MediationBannerAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras, Location location, int taggedForChildDirectedTreatment, AdSize adSize) {
        super(context, serverParameters, mediationExtras, location, taggedForChildDirectedTreatment);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
