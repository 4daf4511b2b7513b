package eldevik.busplus;

/**
 * Each thread reads Boolean.FALSE until it sets its own value.
 */
public final class BooleanThreadLocal extends ThreadLocal {
    /**
     * Create the initial value.
     *
     * @return 初始值
     */
    @Override
    public final Object initialValue() {
        return Boolean.FALSE;
    }
}
