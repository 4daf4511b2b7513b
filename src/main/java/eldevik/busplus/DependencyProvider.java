/*
 * Provider whose get() pulls a store component and a session component from its two providers and
 * pairs them in a new StoreSession each time.
 */
package eldevik.busplus;

public final class DependencyProvider implements TaskSource {
    public final DelegateProvider<StoreComponent> storeProvider;
    public final DelegateProvider<SessionComponent> sessionProvider;

    public DependencyProvider(DelegateProvider<StoreComponent> storeProvider, DelegateProvider<SessionComponent> sessionProvider) {
        this.storeProvider = storeProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public final Object get() {
        StoreComponent store = this.storeProvider.get();
        // The session provider is cast to SessionProvider and read through provide(); any other
        // DelegateProvider implementation fails here with ClassCastException.
        SessionComponent session = ((SessionProvider) this.sessionProvider).provide();
        return new StoreSession(store, session);
    }
}
