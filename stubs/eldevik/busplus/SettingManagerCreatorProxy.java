// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the proxy of the remote settings-manager creator.
package eldevik.busplus;

import android.os.IBinder;

public class SettingManagerCreatorProxy extends RemoteProxy {
    public SettingManagerCreatorProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator");
    }
}
