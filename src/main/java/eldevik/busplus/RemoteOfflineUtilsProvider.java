/*
 * Obtains an ads offline-utilities object in one of two ways: through a remote client in c, or by
 * loading a dynamite creator class by name in b. Both calls pass the wrapped context, the j73
 * config and the same integer constant. a() always returns null.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzcgw;

public final class RemoteOfflineUtilsProvider extends dq2 {
    public final Context context;
    public final j73 config;

    public RemoteOfflineUtilsProvider(cq2 owner, Context context2, j73 config) {
        this.context = context2;
        this.config = config;
    }

    @Override
    public final Object c(lr2 client) throws RemoteException {
        return client.zzn(hu1.S3(this.context), this.config, 213806000);
    }

    @Override
    public final Object b() throws RemoteException {
        fu1 wrappedContext = hu1.S3(this.context);
        bb3 offlineUtils = null;
        try {
            // If loading or calling the creator throws zzcgw, RemoteException or
            // NullPointerException, the exception is swallowed here, and b returns null instead of
            // throwing.
            offlineUtils = ((eb3) bj3.a(this.context, "com.google.android.gms.ads.DynamiteOfflineUtilsCreatorImpl", db3::I5))
                    .N(wrappedContext, this.config, 213806000);
        } catch (zzcgw | RemoteException | NullPointerException unused) {
        }
        return offlineUtils;
    }

    @Override
    public final Object a() {
        return null;
    }
}
