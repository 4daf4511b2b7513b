/*
 * Remote client call that produces a signal generator binder for the stored context and config.
 * callRemote loads the generator creator from a dynamite module and asks it for a generator.
 * callClient asks an AdClient directly. Both pass the wrapped context, the config and the same
 * fixed constant.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class SignalGenerator extends RemoteClientCall {
    public final Context context;
    public final SignalConfig config;

    public SignalGenerator(ClientRegistry registry, Context context, SignalConfig act) {
        this.context = context;
        this.config = act;
    }

    @Override
    public final Object defaultResult() {
        // Null result used when the remote path cannot produce a generator.
        return null;
    }

    @Override
    public final Object callRemote() throws RemoteException {
        // Any DynamiteLoadException, RemoteException or NullPointerException from loading or creating yields null,
        // the same as defaultResult.
        IObjectWrapper paperViewService = ObjectWrapper.wrap(this.context);
        SignalGeneratorBinder signalGeneratorServiceImplementation = null;
        try {
            // The module is loaded, its binder is converted through
            // SignalGeneratorCreatorStub.asInterface, and newSignalGenerator is called, all inside
            // one try, so a failure at any step lands in the catch.
            signalGeneratorServiceImplementation = ((SignalGeneratorCreator) DynamiteModuleLoader.load(this.context,
                    "com.google.android.gms.ads.DynamiteSignalGeneratorCreatorImpl", SignalGeneratorCreatorStub::asInterface))
                    .newSignalGenerator(paperViewService, this.config, 213806000);
        } catch (DynamiteLoadException | RemoteException | NullPointerException ignored) {
            signalGeneratorServiceImplementation = null;
        }
        return signalGeneratorServiceImplementation;
    }

    @Override
    public final Object callClient(AdClient dc) throws RemoteException {
        // Uses the same wrapped context, config and constant as the dynamite path, but goes
        // through the given client.
        return dc.createSignalGenerator(ObjectWrapper.wrap(this.context), this.config, 213806000);
    }
}
