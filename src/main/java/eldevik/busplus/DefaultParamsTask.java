/*
 * Sends a bundle of default event parameters, along with app info, to the measurement service when
 * run. The service comes from the client's static getter. If no service is available, it logs an
 * error and stops. A RemoteException from the call is logged the same way instead of being thrown.
 */
package eldevik.busplus;

import android.os.Bundle;
import android.os.RemoteException;

public final class DefaultParamsTask implements Runnable {
    public final MeasurementServiceClient client;
    public final AppInfo appInfo;
    public final Bundle params;

    @Override
    public final void run() {
        final MeasurementService service = MeasurementServiceClient.getService(this.client);
        if (service == null) {
            this.client.host.getLogger().error().log("Failed to send default event parameters to service");
            return;
        }
        try {
            final AppInfo metadata = this.appInfo;
            Checks.checkNotNull(metadata);
            service.setDefaultEventParameters(this.params, metadata);
        }
        catch (RemoteException ex) {
            this.client.host.getLogger().error().logWithValue("Failed to send default event parameters to service", ex);
        }
    }

    public DefaultParamsTask(MeasurementServiceClient client, AppInfo appInfo, Bundle params) {
        this.client = client;
        this.appInfo = appInfo;
        this.params = params;
    }
}
