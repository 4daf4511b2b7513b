// Stand-in for Google Mobile Ads' internal holder of an ad request's parameters (not served here).
package eldevik.busplus;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import java.util.HashMap;

public final class AdRequestParams {
    public final HashMap<Class<?>, NetworkExtras> networkExtras = new HashMap<Class<?>, NetworkExtras>();
    public final Bundle networkExtrasBundles = new Bundle();
    public final Bundle customEventExtras = new Bundle();
    /** The reward the server names for a full-screen ad, and the ad unit's id and type. */
    public BusTypeAmount error;
    public String adUnitId;
    public String adUnitType;

    public final void addNetworkExtras(NetworkExtras extras) {
        networkExtras.put(extras.getClass(), extras);
    }

    public final void addNetworkExtrasBundle(Class<? extends MediationAdapter> adapter, Bundle extras) {
        networkExtrasBundles.putBundle(adapter.getName(), extras);
    }

    public final void addCustomEventExtrasBundle(Class<? extends CustomEvent> customEvent, Bundle extras) {
        customEventExtras.putBundle(customEvent.getName(), extras);
    }
}
