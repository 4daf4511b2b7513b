// Stand-in for Google Mobile Ads (play-services-ads, not served here): a plain ad service that
// answers a load with a test ad built from the request, or a no-fill error; nothing is fetched.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * What AdMob hands an adapter for one load: the context, the server parameters set for the ad
 * unit, the app's mediation extras and the request's targeting.
 */
public class MediationAdConfiguration {
    public final Context context;
    public final Bundle serverParameters;
    public final Bundle mediationExtras;
    public final Location location;
    public final int taggedForChildDirectedTreatment;

    public MediationAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras, Location location, int taggedForChildDirectedTreatment) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
        this.location = location;
        this.taggedForChildDirectedTreatment = taggedForChildDirectedTreatment;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }

    public Location getLocation() {
        return location;
    }

    public int taggedForChildDirectedTreatment() {
        return taggedForChildDirectedTreatment;
    }
}
