// Stand-in for the Places SDK's entry point (com.google.android.libraries.places, not served): hands
// out the stand-in PlacesClient, which answers from the small place list of PlaceList instead of
// Google's servers.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    public static PlacesClient createClient(Context context) {
        // Unlike the Places SDK, this works without Places.initialize having been called.
        return new PlacesClient();
    }
}
