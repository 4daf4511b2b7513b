// Stand-in for the Vpon ad SDK (not served here): the version string that adapters check.
package com.pelvarix.ads;

import com.vpon.ads.VponAdRequest;

public class PelvarixAdRequest {
    /** The SDK version with a leading "v", as adapters read it. */
    public static String VERSION = "v" + VponAdRequest.VERSION;
}
