/*
 * Collects ad request settings (network extras, extras bundles per adapter and per custom event)
 * into one owned AdRequestParams, plus a query string. Each instance setter returns this so calls
 * chain, and the static accessors read the collected values back.
 */
package com.google.android.gms.ads.search;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import eldevik.busplus.AdRequestParams;

public final class zzb {
    private final AdRequestParams zza = new AdRequestParams();
    private String zzb;

    public final zzb zzc(NetworkExtras networkExtras) {
        this.zza.addNetworkExtras(networkExtras);
        return this;
    }

    public final zzb zzd(Class<? extends MediationAdapter> adapter, Bundle networkExtras) {
        this.zza.addNetworkExtrasBundle(adapter, networkExtras);
        return this;
    }

    public final zzb zze(Class<? extends CustomEvent> customEvent, Bundle customEventExtras) {
        this.zza.addCustomEventExtrasBundle(customEvent, customEventExtras);
        return this;
    }

    /**
     * The same instance is returned, so later chained calls still change what the caller holds.
     */
    public static AdRequestParams zza(zzb builder) {
        return builder.zza;
    }

    public static String zzb(zzb builder) {
        return builder.zzb;
    }

    /**
     * Replaces any earlier query; it stays null until this is called.
     */
    public final zzb zzf(String query) {
        this.zzb = query;
        return this;
    }
}
