// Stand-in for play-services-base's account-resolution answer (its class keeps the constructor
// package-private): the version, the account accessor's binder, the connection result and the two
// flags that ConnectionRequestCreator reads from a parcel.
package eldevik.busplus;

import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionRequest {
    public final int versionCode;
    public final IBinder accountAccessor;
    public final ConnectionResult connectionResult;
    public final boolean saveDefaultAccount;
    public final boolean fromCrossClientAuth;

    public ConnectionRequest(int versionCode, IBinder accountAccessor, ConnectionResult connectionResult,
            boolean saveDefaultAccount, boolean fromCrossClientAuth) {
        this.versionCode = versionCode;
        this.accountAccessor = accountAccessor;
        this.connectionResult = connectionResult;
        this.saveDefaultAccount = saveDefaultAccount;
        this.fromCrossClientAuth = fromCrossClientAuth;
    }
}
