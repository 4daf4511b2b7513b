// Stand-in for Google Maps' MapsInitializer (play-services-maps): the stand-in map needs no
// renderer from Google Play services, so there is nothing to load.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /**
     * Always reports success.
     */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
