/*
 * Chooses the execution strategy from two flags, read again on each call.
 */
package eldevik.busplus;

public final class StrategyProvider {
    public static ExecutionStrategy getStrategy() {
        // The primary flag is checked first, so it wins when both flags are on; with neither on,
        // the default is returned.
        if (FlagRegistry.getReader().getValue(FlagDefinitions.USE_PRIMARY_STRATEGY).booleanValue())
            return ExecutionStrategies.PRIMARY;

        if (FlagRegistry.getReader().getValue(FlagDefinitions.USE_SECONDARY_STRATEGY).booleanValue())
            return ExecutionStrategies.SECONDARY;

        return ExecutionStrategies.DEFAULT;
    }
}
