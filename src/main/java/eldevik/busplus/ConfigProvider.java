/*
 * Shared provider whose provide() always returns an already completed task holding
 * ConfigKeys.DEFAULT.
 */
package eldevik.busplus;

public final class ConfigProvider implements ProviderSource {
  public static final ProviderSource instance = new ConfigProvider();

  @Override
  public final ResultTask provide() {
    return ResultTasks.completed(ConfigKeys.DEFAULT);
  }
}
