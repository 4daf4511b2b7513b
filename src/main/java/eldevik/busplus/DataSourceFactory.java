/*
 * Builds a new ContextInfo on each create call, from the context holder obtained by casting the
 * stored provider to ContextHolderProvider.
 */
package eldevik.busplus;

public final class DataSourceFactory implements TaskSource<ContextInfo> {

  public final DelegateProvider<ContextHolder2> contextSource;

  @Override
  public final ContextInfo create() {
    return new ContextInfo(((ContextHolderProvider) contextSource).getContextHolder());
  }

  public DataSourceFactory(DelegateProvider<ContextHolder2> contextSource) {
    this.contextSource = contextSource;
  }
}
