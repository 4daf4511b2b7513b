// Stand-in for the resource class of the Places SDK (com.google.android.libraries.places), which is not
// served: its "powered by Google" attribution images are plain placeholders among the app's own drawables,
// reached through the app's R as aapt.sh does for the served libraries.
package com.google.android.libraries.places;

public final class R {
    public static final class drawable extends eldevik.busplus.R.drawable {
    }
}
