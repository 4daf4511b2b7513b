/*
 * Supplies the executor strategy from StrategyProvider after passing it through
 * ProvisionChecks.checkNotNull. create returns the instance given by ModuleProviderHolder.
 */
package eldevik.busplus;

public final class ModuleProvider implements ValueFactory {

    public static ModuleProvider create() {
        return ModuleProviderHolder.instance();
    }

    @Override
    public final Object get() {
        TaskExecutor value = StrategyProvider.getStrategy();
        ProvisionChecks.checkNotNull(value);
        return value;
    }
}
