/*
 * Builds, on each get call, a ListenerEntry that pairs one event forwarder with the shared
 * executor from SharedExecutors. Both forwarders are taken from their sources on every call. The
 * USE_ALTERNATE_FORWARDER flag, read through FlagRegistry, then decides which of them is wrapped.
 */
package eldevik.busplus;

import java.util.concurrent.Executor;

public final class EventProvider implements TaskSource {
  public final ValueSource<FtlEventForwarder> firstProvider;

  public final ValueSource<Executor> executorProvider;

  public final ValueSource<AlternateEventForwarder> alternateProvider;

  public EventProvider(ValueSource<FtlEventForwarder> firstProvider,
      ValueSource<Executor> executorProvider, ValueSource<AlternateEventForwarder> alternateProvider) {

    this.firstProvider = firstProvider;

    this.executorProvider = executorProvider;

    this.alternateProvider = alternateProvider;
  }

  @Override
  public final Object get() {
    FtlEventForwarder forwarder = this.firstProvider.provide();
    SharedExecutor executor = SharedExecutors.executor;
    // The static executor is checked before either entry is built, so a missing executor stops the
    // call whatever the flag says.
    DependencyChecks.checkNotNull(executor);
    // The alternate forwarder is provided even when the flag later selects the first one, so both
    // sources are invoked on every get.
    AlternateEventForwarder alternate = alternateProvider.provide();
    Flag<Boolean> flag = Flags.USE_ALTERNATE_FORWARDER;
    // The flag decides which forwarder is paired with the shared executor.
    return FlagRegistry.getInstance().getValue(flag).booleanValue()
        ? new ListenerEntry<>(alternate, executor)
        : new ListenerEntry<>(forwarder, executor);
  }
}
