// Stand-in for Google Mobile Ads (play-services-ads, not served here): a plain ad service that
// answers a load with a test ad built from the request, or a no-fill error; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    /**
     * The stand-in's fill rule: an empty unit id, or one that names "no-fill", gets the no-fill
     * error; any other unit id fills. Returns null when an ad fills.
     */
    public static LoadAdError checkFill(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty() || adUnitId.contains("no-fill")) {
            return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", ERROR_DOMAIN);
        }
        return null;
    }
}
