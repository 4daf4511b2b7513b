/*
 * Call that passes each incoming message, with its client and completion source, to the handler
 * held by its config.
 */
package eldevik.busplus;

import android.os.RemoteException;

public final class ForwardingCallback extends ApiCall {
    public final ApiCall.Config callback;

    public ForwardingCallback(ApiCall.Config callback, ApiFeature[] features, boolean flag, int i) {
        // The features, the flag and the number go unchanged to the base call.
        super(features, flag, i);
        this.callback = callback;
    }

    // Hands the call to the handler held by the config.
    @Override
    public final void onMessage(ApiSpec.Client client, CompletionSource completionSource) throws RemoteException {
        ApiCall.Config.getHandler(this.callback).accept(client, completionSource);
    }
}
