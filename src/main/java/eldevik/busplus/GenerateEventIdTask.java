/*
 * Asks the measurement client's bound service to generate an event id and hands it the callback
 * directly. When the task completes this way, it reports null to that same callback.
 */
package eldevik.busplus;

import android.os.RemoteException;

public final class GenerateEventIdTask extends TimedTask {
    public final EventIdCallback callback;
    public final MeasurementClient owner2;

    public GenerateEventIdTask(MeasurementClient client, EventIdCallback callback) {
        super(client, true);
        this.owner2 = client;
        this.callback = callback;
    }

    @Override
    public final void execute() throws RemoteException {
        // The service is looked up at run time, not when the task is built.
        Checks.notNull(MeasurementClient.getService(this.owner2)).generateEventId(this.callback);
    }

    @Override
    public final void onComplete() {
        this.callback.onResult(null);
    }
}
