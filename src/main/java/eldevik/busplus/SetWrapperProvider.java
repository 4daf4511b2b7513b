/*
 * Wraps the listener-entry set from its source in a new ListenerRegistry on every provide call.
 */
package eldevik.busplus;

import java.util.Set;

public final class SetWrapperProvider implements TaskSource<ListenerRegistry> {
  public final ValueSource<Set<ListenerEntry<RegistryListener>>> setProvider;

  public SetWrapperProvider(ValueSource<Set<ListenerEntry<RegistryListener>>> setProvider) {
    this.setProvider = setProvider;
  }

  @Override
  public final ListenerRegistry provide() {
    // The source must be a CombinedSetSource; any other ValueSource fails at this cast.
    Set set = ((CombinedSetSource) setProvider).provide();
    return new ListenerRegistry(set);
  }
}
