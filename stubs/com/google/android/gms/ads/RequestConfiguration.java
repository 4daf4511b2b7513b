// Stand-in for Google Mobile Ads (play-services-ads, not served here): a plain ad service that
// answers a load with a test ad built from the request, or a no-fill error; nothing is fetched.
package com.google.android.gms.ads;

import java.util.Arrays;
import java.util.List;

public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";
    public static final String MAX_AD_CONTENT_RATING_T = "T";
    public static final String MAX_AD_CONTENT_RATING_MA = "MA";
    /** The content ratings, from the mildest to the strictest. */
    public static final List<String> zza = Arrays.asList(MAX_AD_CONTENT_RATING_G, MAX_AD_CONTENT_RATING_PG,
            MAX_AD_CONTENT_RATING_T, MAX_AD_CONTENT_RATING_MA);
}
