/*
 * Converts a raw binder into the settings-manager-creator interface: null input gives null, and
 * other input gives either the in-process implementation or a new proxy.
 */
package eldevik.busplus;

import android.os.IBinder;
import android.os.IInterface;

public final class MobileAdsSettingManagerCreator implements BinderConverter {
    @Override
    public final Object convert(Object binder)
    {
        SettingManagerCreatorProxy proxy;
        if (binder == null)
        {
            proxy = null;
        }
        else
        {
            // Reuse the local implementation when the binder lives in this process
            IInterface localInterface = ((IBinder) binder)
                    .queryLocalInterface("com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator");
            // queryLocalInterface returns non-null only for a Binder in this process that is
            // registered under that descriptor; in every other case, including a local object of
            // another type, a new proxy wraps the binder.
            proxy = localInterface instanceof SettingManagerCreatorProxy ? (SettingManagerCreatorProxy) localInterface : new SettingManagerCreatorProxy((IBinder) binder);
        }
        return proxy;
    }

    public MobileAdsSettingManagerCreator()
    {
    }

    public static final BinderConverter INSTANCE = new MobileAdsSettingManagerCreator();
}
